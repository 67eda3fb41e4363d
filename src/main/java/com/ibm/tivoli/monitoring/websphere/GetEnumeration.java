package com.ibm.tivoli.monitoring.websphere;

import static com.ibm.tivoli.monitoring.websphere.GetMetrics.log;

import com.ibm.log.Level;
import com.ibm.websphere.advance.tivoli.WasPerformanceMonitoring;

import java.util.Enumeration;
import java.util.Vector;

/**
 * class logged as entry and exit for the 
 * Enumeration
 *
 *
 */

public class GetEnumeration
{

    private final static String cn = GetEnumeration.class.getName();
    
    private static final String COPYRIGHT = 
         "Licensed Materials - Property of IBM, " +
         "5724-C01 (C)Copyright IBM Corp. 2001, 2002 All Rights " +
         "Reserved., US Government Users Restricted Rights - Use, " +
         "duplication or disclosure restricted by GSA ADP Schedule " +
         "Contract with IBM Corp.";
         	
    /**
     * performance monitoring API used to enumerate the instances
     */

    private static WasPerformanceMonitoring myWasPmi;
	
   /**
    * System property key of the WebSphere config URL
    */
   
   
   private static final String WEBSPHERE_CONFIG_URL =
     "com.ibm.CORBA.ConfigURL";
    /**
     * this function returns the array 
     * of paths for all the instances of a 
     * class type 
     * @param node
     * @param server
     * @param classType
     * @param port 
     * @return String[] 
     */



    public static String[] getEnumeration(String node, String server, String classType, String port)
    {
        // Builds the instance paths for a class type. Seven class types get fixed paths of the
        // form /Node:node/ApplicationServer:server, with an optional suffix, without querying the
        // performance API. The rest are listed through WasPerformanceMonitoring. Any exception is
        // logged and tmpArray is returned as last assigned, which is null for failures before any
        // assignment.
        Level exitLevel = Level.DEBUG_MID;
        
        String[] tmpArray = null;
        String name = "";
        String metricName = "";
        try
        {
            if (log.isLoggable(exitLevel))
            {
                Object[] entryObjs = new Object[4];
                entryObjs[0] = node;
                entryObjs[1] = server;
                entryObjs[2] = classType;
                entryObjs[3] = port;
                log.entry(exitLevel, cn,
                    "getEnumeration", entryObjs);
            }
			
			
            if (classType.equals("WebSphereAS_ApplicationServer_10"))
            {
                boolean match = false;  // Whether the requested server is among the listed application servers
                // node is passed as Enum's host. If Enum returns null, the loop throws and the
                // catch below returns null.
                tmpArray = GetEnum.Enum(classType, port, node);
                for (int i = 0; i < tmpArray.length; i++) {
                    // The match is exact and case-sensitive.
                    if (tmpArray[i].equals(server))  // Indicates we have found the server we want to monitor
                        match = true;
                    // These rewritten paths feed only the log lines below.
                    tmpArray[i] = "/Node:" + node
                                      + "/ApplicationServer:" + tmpArray[i];
					
					if (log.isLoggable(exitLevel))
					{
					    log.text(exitLevel, cn,
                                   "getEnumeration", "Instance " + i + ": " + tmpArray[i]);
				}

			}
			// The result is one path for the requested server, or null when the server is not
			// listed. For node "n1" and server "s1" it is "/Node:n1/ApplicationServer:s1". This
			// branch returns without the exit log.
			tmpArray = new String[1];
			if (match == true)
			{
			    tmpArray[0] = "/Node:" + node
					+ "/ApplicationServer:" + server;	
			}
			else
			{
			    tmpArray = null;   // Server was not found
			}
			return tmpArray;
		}		
		else if (classType.equals(
			"WebSphereAS_ServletSession_10"))
		{
			// This path and the fixed paths below are built without checking that the server
			// exists.
			tmpArray = new String[1];
			tmpArray[0] = "/Node:" + node
				+ "/ApplicationServer:" + server 
				+ "/Servlet Session Manager";
			log.exit(exitLevel, cn,
			    "getEnumeration", tmpArray);
		    return tmpArray;
		}
		else if (classType.equals(
		        "WebSphereAS_JVMpi_10"))
		{
		  tmpArray = new String[1];
		  tmpArray[0] = "/Node:" + node
		        + "/ApplicationServer:" + server
		        + "/WebSphereAs_JVMpi_10";
		  log.exit(exitLevel, cn,
                  "getEnumeration", tmpArray);
		  return tmpArray;
		}
        else if (classType.equals(
                "WebSphereAS_JVMRuntime_10"))
        {
          tmpArray = new String[1];
          tmpArray[0] = "/Node:" + node
                + "/ApplicationServer:" + server
                + "/WebSphereAS_JVMRuntime_10";
          log.exit(exitLevel, cn,
              "getEnumeration", tmpArray);
          return tmpArray;
        }
        else if (classType.equals(
                "WebSphereAS_Transaction_10"))
        {
          tmpArray = new String[1];
          tmpArray[0] = "/Node:" + node
                + "/ApplicationServer:" + server
                + "/Transaction Manager";
          log.exit(exitLevel, cn,
                  "getEnumeration", tmpArray);
          return tmpArray;
        }
        else if (classType.equals(
        "WebSphereAS_J2CConnector_10"))
        {
          tmpArray = new String[1];
          tmpArray[0] = "/Node:" + node
                    + "/ApplicationServer:" + server
          + "/J2C Connector";
          log.exit(exitLevel, cn,
                  "getEnumeration", tmpArray);
          return tmpArray;
        }
        else if (classType.equals(
        "WebSphereAS_AdminServer_10"))
        {
          tmpArray = new String[1];
          tmpArray[0] = "/Node:" + node
                    + "/ApplicationServer:" + server
                    + "/WebSphereAS_AdminServer_10";
          log.exit(exitLevel, cn,
                  "getEnumeration", tmpArray);
          return tmpArray;
        } 
		
				// Use the 4.x version of the API
		    myWasPmi = new WasPerformanceMonitoring("4");
		
		
		// A new API object is created on every call and replaces the static field. For class types
		// not matched below, metricName and name stay "" and are passed on as such.
		if (classType.equals("WebSphereAS_EJB_10"))
		{
			metricName = "beanModule.methods.methodRt";
			name = "i";
			
		}
		else if (classType.equals("WebSphereAS_ThreadPool_10"))
		{
			metricName = "threadPoolModule.threadCreates";									   
			name = "i";
		}
		else if (classType.equals("WebSphereAS_DataSource_10"))
		{
			metricName = "connectionPoolModule.numCreates";
			name = "i";
		}
		else if (classType.equals("WebSphereAS_WebApplication_10"))
		{
			metricName = "webAppModule.servlets.concurrentRequests";
			name = "i";
		}
		else if (classType.equals("WebSphereAS_Servlet_10"))
		{
			metricName = "webAppModule.servlets.totalRequests";
			// As for the types above, the name and filter match no collection, so the servlets of
			// every application are listed.
			name = "i";
			myWasPmi.setServletOrMethod("i") ;
		}
		
		//strip off everything up to and including the first underscore
		
		if (metricName.indexOf('_') != -1)
		{
		     // None of the metric names above contain '_', so this changes nothing for them. A
		     // value such as "a_b.c" would become "b.c".
		     metricName = metricName.substring(metricName.indexOf('_')+1);
		}
		
		// using the api we set the node and server name then enum using the model type and name pairs
						
			myWasPmi.setNodeName(node);
			// Node, server, counter and name must all be set before getWasPerfObjects reads them.
			myWasPmi.setServerName(server);
			myWasPmi.setCounter(metricName);
			myWasPmi.setName(name);
			tmpArray = myWasPmi.getWasPerfObjects();	
			

			
		}
	    catch (Exception e)
	    {
	        log.exception(Level.ERROR, cn, "getEnumeration",e);
	    }

		
	    log.exit(exitLevel, cn,
	        "getEnumeration", tmpArray);

		return tmpArray;
    }

    /**
     * this function returns an enumeration of 
     * paths for all the instances of a 
     * class type 
     * @param node
     * @param server
     * @param classType
     * @param port 
     * @return Enumeration 
     */

    public static Enumeration getEnumerations(String node, String server,
        String classType, String port)  
    {
        // Wraps getEnumeration's result in an Enumeration that is never null. When no instances
        // are found it is empty.
        String[] enumArray = null;
        Vector v_enum = new Vector();
        Enumeration ce = null;
        boolean is3x = false;
		
		
		  Level exitLevel = Level.DEBUG_MID;
        
        if (log.isLoggable(exitLevel))
        {
            Object[] entryObjs = new Object[4];
            entryObjs[0] = node;
            entryObjs[1] = server;
            entryObjs[2] = classType;
            entryObjs[3] = port;
            log.entry(exitLevel, cn,
                "getEnumerations", entryObjs);
        }

        enumArray = getEnumeration(node, server, classType, port);	
        // The "wasver" system property must be set. If it is absent, startsWith throws
        // NullPointerException to the caller, because this method catches nothing.
        String ver = System.getProperty("wasver");
        if (ver.startsWith("3.5") && classType.equals("WebSphereAS_EJB_10"))
        {
            is3x = true;
        }
        // For 3.5 EJB lookups the first element is always dropped, so a one-element result counts
        // as no instances.
        if ((is3x == true) && (enumArray == null || enumArray.length == 1))
        {
            enumArray = null;
        }
			
		if (enumArray != null)	
		{
		    // ["x", "a", "b"] yields "a" and "b".
		    if (is3x == true)
		    {
		        // skip the first element
		        for (int i = 1; i < enumArray.length; i++)
		            v_enum.add(enumArray[i]);
		    }
		    else
		    {
		        for (int i = 0; i < enumArray.length; i++)
		            v_enum.add(enumArray[i]);
		    }
		}
		
		
		ce = v_enum.elements();
		
        log.exit(exitLevel, cn,
            "getEnumerations", ce);

 		return ce;
	}
}
