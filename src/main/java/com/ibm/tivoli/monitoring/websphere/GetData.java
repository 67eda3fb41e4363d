/*
 * Maps a monitored object class and a user counter name onto a module-qualified counter name and
 * points a WasPerformanceMonitoring object at the node, server and optional instance. It then
 * turns the returned WasPerfData into a string. Counter names carry underscore-separated parts:
 * application-server counters start with a cluster prefix, and a trailing part chooses mean, total
 * or count for statistic data. Two status counters skip the monitoring call and come from GetEnum
 * instead. All logging goes through GetMetrics.log, and an exception is logged while the result
 * reached so far, normally Not Valid, is returned.
 */
package com.ibm.tivoli.monitoring.websphere;

import com.ibm.log.Level;
import com.ibm.websphere.advance.tivoli.WasPerfData;
import com.ibm.websphere.advance.tivoli.WasPerformanceMonitoring;

/**********************************************************************
 * Reads performance counter values from WebSphere.
 **********************************************************************/
public class GetData {

	/**
	 * Class name passed to every entry, text and exit log call.
	 */
	private static final String className = GetData.class.getName();
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-C01 #  Example Monitoring for Web Infrastructure v5.1.0 (C)Copyright Example Corp. 2001, 2002  All Rights Reserved., US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Static, but replaced by a fresh instance at the start of each getProperty call, so setName
	 * values from one call don't reach the next through this field.
	 */
	private static WasPerformanceMonitoring myWasPmi = null;

	private final static String WEBSPHERE_CONFIG_URL = "com.ibm.CORBA.ConfigURL";

	/**
	 * Gets the value of the supplied counter for the given node and server.
	 *
	 * @param objectClassName String - object class name as specified on the TMEDefProperty element
	 * @param counterName     String - the counter that is being requested by the user
	 * @return the result
	 */
	public static String getProperty(String nodeName, String serverName, String objectClassName, String objectInstanceName, String counterName, String duration) {
		// Returned unchanged when the data is null, of type -1 or another unhandled type, or when
		// an exception is thrown before a value is read.
		String result = "Not Valid";
		String countername = "";
		String fullCounterName = "";
		String valueType = null;

		final String methodName = "getProperty";

		try {
			if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
				Object parms[] = {nodeName, serverName, objectClassName, objectInstanceName, counterName, duration };
				GetMetrics.log.entry(Level.DEBUG_MID, className, methodName, parms);
			}

			// Created before any branch so the class branches can call setName on it.
			myWasPmi = new WasPerformanceMonitoring ("4");

			// If it's an appserver level object type, then the counter naming is slightly different,
			// so we handle it slightly differently too.
			if (objectClassName.equals("WebSphereAS_ApplicationServer_10") ) {
				if (counterName.equals("AppServStatus")) {
					// GetEnum takes server, duration and node in that order. Returning here skips
					// the counter lookup and the final exit log, so the exit is logged just below.
					result = GetEnum.getStatus(serverName,duration,nodeName);
					GetMetrics.log.exit(Level.DEBUG_MID, className, methodName, result);
					return result;
				} else {
					// The cluster prefix (DB, BM, TP, ...) comes before the first '_'
					String cluster;
					// Example: DB_poolSize_mean gives countername DB_poolSize and cluster DB. The
					// steps below leave counterName poolSize and valueType mean, so the full name
					// is connectionPoolModule.poolSize. A name with no underscore makes
					// substring(0, -1) throw, and the catch below then returns Not Valid.
					countername = counterName.substring(0, counterName.lastIndexOf('_'));

					if (countername.indexOf('_') != -1)
						cluster = countername.substring(0, countername.indexOf('_'));
					else
						cluster = countername;

					if (counterName.indexOf('_') != -1)
						counterName = counterName.substring(counterName.indexOf('_') + 1);

					if (counterName.indexOf('_') != -1) {
						valueType = counterName.substring(counterName.indexOf('_') + 1);
						counterName = counterName.substring(0, counterName.indexOf('_'));
					}
	
					// Prefixes other than DB, BM and TP all fall through to the web application
					// module.
					if (cluster.equals("DB")) {
						fullCounterName = "connectionPoolModule." + counterName;
					} else if (cluster.equals("BM")) {
						if (counterName.equals("methodRt")) 
							fullCounterName = "beanModule.methods." + counterName;
						else
							fullCounterName = "beanModule." + counterName;
					} else if (cluster.equals("TP")) {
						fullCounterName = "threadPoolModule." + counterName;
					} else {
						if (counterName.equals("numLoadedServlets") || counterName.equals("numReloads"))
							fullCounterName = "webAppModule." + counterName;
						else
							fullCounterName = "webAppModule.servlets." + counterName;
					}
				}
			} else {
				// Split the value type suffix off the counter name

				if (counterName.indexOf('_') != -1) {
					// Only the first underscore splits, so globalTranDuration_count becomes
					// counter globalTranDuration with valueType count; a name with no underscore
					// keeps a null valueType.
					valueType = counterName.substring(counterName.indexOf('_') + 1);
					counterName = counterName.substring(0, counterName.indexOf('_'));
				}

				if (objectClassName.equals("WebSphereAS_ServletSession_10")) {
					fullCounterName = "servletSessionsModule." + counterName;
				} else if (objectClassName.equals("WebSphereAS_JVMRuntime_10")) {
					fullCounterName = "jvmRuntimeModule." + counterName;
				} else if (objectClassName.equals("WebSphereAS_JVMpi_10")) {
					fullCounterName = "jvmpiModule." + counterName;
				} else if (objectClassName.equals("WebSphereAS_Transaction_10")) {
					fullCounterName = "transactionModule." + counterName;
				} else if (objectClassName.equals("WebSphereAS_ThreadPool_10")) {
					fullCounterName = "threadPoolModule." + counterName;
					// Thread pool counters are scoped to the instance name taken from the instance
					// path.
					myWasPmi.setName(objectInstanceName);
				} else if (objectClassName.equals("WebSphereAS_J2CConnector_10")) {
					fullCounterName = "j2cModule." + counterName;
				} else if (objectClassName.equals("WebSphereAS_AdminServer_10")) {
					if (counterName.equals("AdminStatus")) {
						// Only AdminStatus is handled for this class; other counters leave
						// fullCounterName empty and still go to the lookup below.
						result = GetEnum.getAdminStatus(serverName,duration,nodeName);
						GetMetrics.log.exit(Level.DEBUG_MID, className, methodName, result);
						return result;
					}
				} else if (objectClassName.equals("WebSphereAS_EJB_10")) {
					// methodRt and methodCalls live under beanModule.methods; other bean counters
					// sit directly under beanModule.
					if (counterName.equals("methodRt") || counterName.equals("methodCalls"))
						fullCounterName = "beanModule.methods." + counterName;
					else
						fullCounterName = "beanModule." + counterName;

					if (objectInstanceName != null)
					myWasPmi.setName(objectInstanceName);
				} else if (objectClassName.equals("WebSphereAS_DataSource_10")) {
					if (objectInstanceName != null)
					myWasPmi.setName(objectInstanceName);
					fullCounterName = "connectionPoolModule." + counterName;
				} else if (objectClassName.equals("WebSphereAS_WebApplication_10")) {
					if (counterName.equals("numLoadedServlets") || counterName.equals("numReloads"))
						fullCounterName = "webAppModule." + counterName;
					else
						fullCounterName = "webAppModule.servlets." + counterName;

					myWasPmi.setName(objectInstanceName);
				} else if (objectClassName.equals("WebSphereAS_Servlet_10")) {
					fullCounterName = "webAppModule.servlets." + counterName;
					//objectInstanceName formated as: AppName:<application name>/ServletName:<Servlet Name>
					String appName = objectInstanceName.substring(objectInstanceName.indexOf(":") +1, objectInstanceName.indexOf("/"));  //cut out <application name>
					String servletName = objectInstanceName.substring(objectInstanceName.indexOf("ServletName:") +12);  //cut out <Servlet Name>
					if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
						GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "Servlet Name:  " + servletName + "   Applciation Name:  " + appName);
					}

					myWasPmi.setName(appName);
					myWasPmi.setServletOrMethod(servletName);
				}
			}

			if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
				GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "Full Counter Name: " + fullCounterName + "   Node Name:  " + nodeName + "   Server Name:  " + serverName);
			}

				// Node, server and counter are set for every class after any class-specific
				// setName, just before the single getWasPerfData call.
				myWasPmi.setNodeName(nodeName);
				myWasPmi.setServerName(serverName);
				myWasPmi.setCounter(fullCounterName);

				WasPerfData myPerfValue = myWasPmi.getWasPerfData();

				// A null value is logged as an invalid counter, and result stays Not Valid.
				if (myPerfValue != null) {
					// Data type 3 is rate data; known thread pool data is read the same way
					if (myPerfValue.getDataType() == 3
						|| (fullCounterName.indexOf("threadPoolModule") != -1 && myPerfValue.getDataType() != -1))
					{
						if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
							GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "Perf Type = RATE_DATA " + "PerfRate - count = " + myPerfValue.getCount());
						}

						// The count is returned whatever valueType is, so a mean or total suffix
						// has no effect on these counters.
						result = "" + myPerfValue.getCount();
					}
					else if (myPerfValue.getDataType() == 1)
					{

						if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
							GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "ValueType: " + valueType);
						}

						// Statistic data (type 1) picks mean or total by suffix. Any other suffix,
						// such as count, returns the count, and no suffix defaults to the mean.
						if (valueType != null)
						{
							if (valueType.equals("mean")) {
								if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
									GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "PerfStat - " + "mean  = " + myPerfValue.getMean());
								}
								result = "" + myPerfValue.getMean();
							}
							else if (valueType.equals("total")) {
								if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
									GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "PerfStat - " + "total  = " + myPerfValue.getTotal());
								}
								result = "" + myPerfValue.getTotal();
							}
							else {
								if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
									GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "PerfStat - " + "count  = " + myPerfValue.getCount());
								}
								result = "" + myPerfValue.getCount();
							}
						}
						else {
							if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
								GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "PerfStat - " + "mean  = " + myPerfValue.getMean());
							}
							result = "" + myPerfValue.getMean();
						}
					}
					else if (myPerfValue.getDataType() == 2)
					{
						if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
							GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "PerfLoad - " + "count  = " + myPerfValue.getCount());
						}
						// Type 2, logged as load data, also reports its count.
						result = myPerfValue.getCount() + "";
					}
					else if (myPerfValue.getDataType() == -1)
					{
						// Unknown data is only logged; result keeps Not Valid.
						if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
							GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "Perf Type = UNKNOWN_DATA");
						}
					}
					else
					{
						if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
							GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "Unknown object type in PmiMain" );
						}
					}
				}
				else
				{
					if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
						GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "myPerfValue is null -- invalid counter");
					}
				}

				if (GetMetrics.log.isLoggable(Level.DEBUG_MID)) {
					GetMetrics.log.text(Level.DEBUG_MID, className, methodName, "Result =" + result);
				}

			} catch (Exception ex) {
			// Any exception, including index errors from the name parsing above, is logged at
			// ERROR, and the method still returns result.
			GetMetrics.log.exception(Level.ERROR, className, methodName, ex);
		}

		// Unlike the other log calls, this exit is not wrapped in isLoggable.
		GetMetrics.log.exit(Level.DEBUG_MID, className, methodName, result);

		return result;
	}

}
