/*
 * Runs a standalone check of counter lookup: it lists the instances of one hard-coded object class
 * through GetEnumeration.getEnumerations, then for each instance string derives a node name, a
 * server name and, for some classes, an instance name, and passes them to GetData.getProperty. How
 * the string is parsed depends on the class, and nodeName, serverName and objectInstanceName keep
 * their values from one loop pass to the next. Each result is printed in a starred block.
 */
package com.ibm.tivoli.monitoring.websphere;

import java.util.Enumeration;

public class DataTester {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5698-WCM (C)Copyright Example Corp. 2001 All Rights Reserved., US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


/**
* Fetches the instances of a fixed object class and prints the value of
* the test counter for each of them.
*/
public static void main(String[] args)  {
	// Fixed test inputs; this class takes the Transaction branch below, and getProperty splits the
	// counter into globalTranDuration with value type count.
	String nodeName = "weil";
	String serverName = "Default Server";
	String objectClassName = "WebSphereAS_Transaction_10";
	String counterName = "globalTranDuration_count";
	String duration = "900"; 
	String objectInstanceName = null;
	String result = "";


	Enumeration instanceEnum = null;

    	// Sets an ERROR-level PDLogger through a throwaway GetMetrics before the first lookup
    	// runs.
    	new GetMetrics().setTraceLogger(new com.ibm.log.PDLogger(com.ibm.log.Level.ERROR));

    	instanceEnum = com.ibm.tivoli.monitoring.websphere.GetEnumeration.getEnumerations(nodeName, serverName, objectClassName, duration);

      	while (instanceEnum.hasMoreElements()) {
        	String instance = (String)instanceEnum.nextElement();

		// For the Name counter the instance string is itself the value, though getProperty below
		// still overwrites result.
		if (counterName.equals("Name")) {
	  			result = instance;  
		}
	if (objectClassName.equals("WebSphereAS_AdminServer_10")) {
		if (counterName.equals("AdminStatus")) {
          		// The node sits between Node: (5 chars) and /ApplicationServer: (19 chars), and
          		// the server runs from there to the next slash. Example:
          		// Node:n1/ApplicationServer:s1/x gives n1 and s1.
          		nodeName = instance.substring(instance.indexOf("Node:") +5,instance.indexOf("/ApplicationServer:"));
          		serverName = instance.substring(instance.indexOf("/ApplicationServer:") +19,instance.indexOf("/",instance.indexOf("/ApplicationServer:") +1));
        	}
	}
        else if (objectClassName.equals("WebSphereAS_ApplicationServer_10")) {
          nodeName = instance.substring(instance.indexOf("Node:") +5,instance.indexOf("/ApplicationServer:"));
          // Here the server name is everything after /ApplicationServer:, with no trailing path
          // cut off.
          serverName = instance.substring(instance.indexOf("/ApplicationServer:") +19);

          }
        else if (objectClassName.equals("WebSphereAS_ServletSession_10") ||
             objectClassName.equals("WebSphereAS_JVMpi_10") ||
             objectClassName.equals("WebSphereAS_JVMRuntime_10") ||
             objectClassName.equals("WebSphereAS_Transaction_10") ||
             objectClassName.equals("WebSphereAS_J2CConnector_10")) {
          // Same Node:/ApplicationServer: parsing as the admin case; the Transaction class used by
          // this test takes this path.
          nodeName = instance.substring(instance.indexOf("Node:") +5, instance.indexOf("/ApplicationServer:"));
          serverName = instance.substring(instance.indexOf("/ApplicationServer:") +19, instance.indexOf("/",instance.indexOf("/ApplicationServer:") +1));

          }
        else {
          if (objectClassName.equals("WebSphereAS_EJB_10")) {
            // Instance name is the text after the first dot, and the node lies between the first
            // two slashes. The server runs from one past the node name to the next slash. Example:
            // x/n1/s1/mod.bean gives node n1, server s1 and instance bean.
            objectInstanceName = instance.substring(instance.indexOf(".") +1);
            nodeName = instance.substring(instance.indexOf("/") +1, instance.indexOf("/", instance.indexOf("/") + 1));
            serverName = instance.substring(instance.indexOf(nodeName, instance.indexOf("/")) + nodeName.length() +1, instance.indexOf("/", instance.indexOf(nodeName, instance.indexOf("/")) + nodeName.length() +2));
            }
          else if (objectClassName.equals("WebSphereAS_ThreadPool_10")) {
            nodeName = instance.substring(instance.indexOf("/") +1, instance.indexOf("/", instance.indexOf("/") + 1));
            serverName = instance.substring(instance.indexOf(nodeName, instance.indexOf("/")) + nodeName.length() +1, instance.indexOf("/", instance.indexOf(nodeName, instance.indexOf("/")) + nodeName.length() +2));
            // threadPoolModule/ is 17 characters, so the instance name is the text after it.
            objectInstanceName = instance.substring(instance.indexOf("threadPoolModule/") + 17);
            System.out.println("ObjectInstanceName: " + objectInstanceName);
            }
          else if (objectClassName.equals("WebSphereAS_DataSource_10")) {
            // connectionPoolModule/ is 21 characters; node and server use the same slash parsing
            // as the EJB case.
            objectInstanceName = instance.substring(instance.indexOf("connectionPoolModule/") + 21);
            nodeName = instance.substring(instance.indexOf("/") +1, instance.indexOf("/", instance.indexOf("/") + 1));
            serverName = instance.substring(instance.indexOf(nodeName, instance.indexOf("/")) + nodeName.length() +1, instance.indexOf("/", instance.indexOf(nodeName, instance.indexOf("/")) + nodeName.length() +2));
            }
          else if (objectClassName.equals("WebSphereAS_WebApplication_10")) {
            objectInstanceName = instance.substring(instance.indexOf(".") +1);
            nodeName = instance.substring(instance.indexOf("/") +1, instance.indexOf("/", instance.indexOf("/") + 1));
            serverName = instance.substring(instance.indexOf(nodeName, instance.indexOf("/")) + nodeName.length() +1, instance.indexOf("/", instance.indexOf(nodeName, instance.indexOf("/")) + nodeName.length() +2));
           }
          else if (objectClassName.equals("WebSphereAS_Servlet_10")) {
            //formating objectInstanceName as: AppName:<application name>/ServletName:<Servlet Name>

            String appName = instance.substring(instance.indexOf(".") +1);
            // Application name is the text between the first dot and the next slash.
            appName = appName.substring(0,appName.indexOf("/"));

            // webAppModule.servlets/ is 22 characters; the servlet name is what follows.
            String servletName = instance.substring(instance.indexOf("webAppModule.servlets/") +22);

            // GetData.getProperty splits this AppName:/ServletName: form back into its two parts,
            // so both sides must use the same format.
            objectInstanceName = "AppName:" + appName + "/ServletName:" + servletName;
 
            nodeName = instance.substring(instance.indexOf("/") +1, instance.indexOf("/", instance.indexOf("/") + 1));
            serverName = instance.substring(instance.indexOf(nodeName, instance.indexOf("/")) + nodeName.length() +1, instance.indexOf("/", instance.indexOf(nodeName, instance.indexOf("/")) + nodeName.length() +2));
          }
        }

          // Classes matched by no branch above reuse the previous pass's names. For the
          // Transaction class objectInstanceName stays null.
          result = com.ibm.tivoli.monitoring.websphere.GetData.getProperty(nodeName, serverName, objectClassName, objectInstanceName, counterName, duration);
          System.out.println("******************************************************************************");
          System.out.println("Instance: " + instance);
          System.out.println("ObjectClassName: " + objectClassName + "       CounterName: " + counterName);
          System.out.println("NodeName: " + nodeName + "        Result: " + result);
          System.out.println("******************************************************************************");
        }
} 
}
