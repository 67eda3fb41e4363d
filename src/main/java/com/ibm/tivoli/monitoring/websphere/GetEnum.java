package com.ibm.tivoli.monitoring.websphere;

import static com.ibm.tivoli.monitoring.websphere.GetMetrics.log;

import com.ibm.log.Level;
import com.ibm.websphere.advance.tivoli.ConnectionLostException;
import com.ibm.websphere.advance.tivoli.WebSphereWscp;
import com.ibm.websphere.advance.tivoli.WscpUsageException;

/**
 * class performs Enum functionality
 *
 *
 */
public class GetEnum
{

    /**
     *  This attribut is contained to the get the Current Classname in the log messages 
     */
    private final static String cn = GetEnum.class.getName();
   
    /**
     * Copyright Notice string 
     */
   
    private static final String COPYRIGHT =
         "Licensed Materials - Property of IBM, " +
         "5724-C01 # " +
         " IBM Tivoli Monitoring for Web Infrastructure v5.1.0 " +
         "(C)Copyright IBM Corp. 2001, 2002  " +
         "All Rights Reserved., US Government Users Restricted Rights - " +
         "Use, duplication or disclosure restricted by GSA ADP Schedule " +
         "Contract with IBM Corp.";
   
   
    /**
     * System property key of the WebSphere config URL
     */
   
    private static final String WEBSPHERE_CONFIG_URL =
	      "com.ibm.CORBA.ConfigURL";
	
    /**
     * connection to the WebSphere wscp interface, shared by all calls
     */

    private static WebSphereWscp wscpBean = null;
	                                            
    /**
     * Get Enum classType with port and a host
     * this function uses the WebSphereWscp class and its functions
     * to get the information, that will be used by GetEnumeration.getEnumeration()
     * @param classType
     * @param port
     * @param host
     * @return String[]
     */

    public static String[] Enum(String classType, String port, String host)
    {	
        // Returns the application server names the wscp interface reports for host and port.
        // Returns null when the port is not an integer or a wscp call throws. Every failure is
        // logged and none is rethrown. classType is only logged.
        Level exitLevel = Level.DEBUG_MID;
        
        if (log.isLoggable(exitLevel))
        {
            Object[] entryObjs = new Object[3];
            entryObjs[0] = classType;
            entryObjs[1] = port;
            entryObjs[2] = host;
            log.entry(exitLevel, cn, "Enum", entryObjs);
        }
        
        String[] tmpArray = null;
        // port needs to be an integer
        int portNumber = 0;

        try {
			
            // parseInt accepts only a plain, optionally signed decimal integer. Null, an empty
            // string or surrounding spaces throw NumberFormatException, and both wscp calls are
            // then skipped. The port range is not checked.
            portNumber = Integer.parseInt(port);
        
            try {
                   // The static field is shared by every method of this class and replaced on each
                   // call, so concurrent callers see whichever connection was assigned last.
                   wscpBean = new WebSphereWscp(host, portNumber, 1);
            }       
            catch (WscpUsageException e) {
                   log.exception(Level.ERROR, cn, "Enum", e);
                   // No connection was made: stop, rather than ask a previous host's connection.
                   log.exit(exitLevel, cn, "Enum", tmpArray);
                   return tmpArray;
            }
            catch (ConnectionLostException e) {
                log.exception(Level.ERROR, cn, "Enum", e);
                log.exit(exitLevel, cn, "Enum", tmpArray);
                return tmpArray;
            }
        
            try 
            {
                tmpArray = wscpBean.getAppServerList();	
            }
            catch (WscpUsageException e) {
                log.exception(Level.ERROR, cn, "Enum", e);
            }
            catch (ConnectionLostException e) {
                log.exception(Level.ERROR, cn, "Enum", e);
            }
        }
        catch (NumberFormatException e)
        {
            if (log.isLoggable(exitLevel))
            {
                log.text(exitLevel, cn, "Enum",
                    "Port value must be an integer.");
            }
            // Only this method also logs a bad port at ERROR level; getStatus and getAdminStatus
            // log it at debug level only.
            log.exception(Level.ERROR, cn, "Enum", e);
        }
        log.exit(exitLevel, cn, "Enum", tmpArray);
        return tmpArray;     
    }
    /**
     * Gets the current WAS status, using the classes WebSphereWscp and its functions
     * @param server
     * @param port
     * @param host
     * @return String String which holds the status of the WebSphere server
     */

    public static String getStatus(String server, String port, String host)
    {
        // Returns the status of the named application server. Returns "" when the port is not an
        // integer or a wscp call throws.
        Level exitLevel = Level.DEBUG_MID;
        
        String serverStatus = "";
        
        // port needs to be an integer
        int portNumber = 0;

        try {
            
            // Entry is logged inside the try, but nothing before parseInt can throw
            // NumberFormatException, so the entry log always runs.
            if (log.isLoggable(exitLevel))
            {
                Object[] entryObjs = new Object[3];
                entryObjs[0] = server;
                entryObjs[1] = port;
                entryObjs[2] = host;
                log.entry(exitLevel, cn,
                    "getStatus", entryObjs);
            }
			
            portNumber = Integer.parseInt(port);
        
            try {
                   wscpBean = new WebSphereWscp(host, portNumber, 1);
            }       
            catch (WscpUsageException e) {
                log.exception(Level.ERROR, cn, "getStatus", e);
                // No connection was made: stop, rather than ask a previous host's connection.
                log.exit(exitLevel, cn, "getStatus", serverStatus);
                return serverStatus;
            }
            catch (ConnectionLostException e) {
                log.exception(Level.ERROR, cn, "getStatus", e);
                log.exit(exitLevel, cn, "getStatus", serverStatus);
                return serverStatus;
            }
        
            try 
            {
                // The server must be selected before the status is read, because
                // getAppServerStatus takes no name.
                wscpBean.setApplicationServer(server);
                serverStatus = wscpBean.getAppServerStatus();	
            }
            catch (WscpUsageException e) {
                log.exception(Level.ERROR, cn, "getStatus", e);
            }
            catch (ConnectionLostException e) {
                log.exception(Level.ERROR, cn, "getStatus", e);
            }	
        }
        catch (NumberFormatException e)
        {
            // A bad port is not logged at ERROR here, so at normal log levels the only sign is the
            // "" result.
            if (log.isLoggable(exitLevel))
            {
                log.text(exitLevel, cn,
                    "getStatus", "Port value must be an integer.");
            }
        }

        log.exit(exitLevel, cn,
            "getStatus", serverStatus);
        return serverStatus;
    }

    /**
     * Gets the WAS Admin Server status, by using the function getAdminServerStatus()
     * of the WebSphereWscp class
     * @param server
     * @param port
     * @param host
     * @return String String which holds the status of the WebSphere Admin server
     */


    public static String getAdminStatus(String server, String port, String host)
    {
        // Returns the admin server status, or "5" when the connection is lost. That keeps
        // connection loss apart from other failures, which return "". server is only logged.
        Level exitLevel = Level.DEBUG_MID;
        
        String serverStatus = "";
        
        // port needs to be an integer
        int portNumber = 0;

        try {
            
            if (log.isLoggable(exitLevel))
            {
                Object[] entryObjs = new Object[3];
                entryObjs[0] = server;
                entryObjs[1] = port;
                entryObjs[2] = host;
                log.entry(exitLevel, cn,
                    "getAdminStatus", entryObjs);
            }
			
            portNumber = Integer.parseInt(port);
        
            try {
                   wscpBean = new WebSphereWscp(host, portNumber, 1);
            }       
            catch (WscpUsageException e) {
                log.exception(Level.ERROR, cn, "getAdminStatus", e);
                // No connection was made: stop, rather than ask a previous host's connection.
                log.exit(exitLevel, cn, "getAdminStatus", serverStatus);
                return serverStatus;
            }
            catch (ConnectionLostException e) {
                log.exception(Level.ERROR, cn, "getAdminStatus", e);
                log.exit(exitLevel, cn,
                    "getAdminStatus", "5");
                // This early return skips the common exit log at the end, so the exit is logged
                // here.
                return "5";
            }
        
            try 
            {
                serverStatus = wscpBean.getAdminServerStatus();	
            }
            catch (WscpUsageException e) {
                log.exception(Level.ERROR, cn, "getAdminStatus", e);
            }
            catch (ConnectionLostException e) {
                log.exception(Level.ERROR, cn, "getAdminStatus", e);
                log.exit(exitLevel, cn,
                    "getAdminStatus", "5");
                return "5";
            }
        }
        catch (NumberFormatException e)
        {
            if (log.isLoggable(exitLevel))
            {
                log.text(exitLevel, cn,
                "getAdminStatus", "Port value must be an integer.");
            }
        }

        log.exit(exitLevel, cn,
            "getAdminStatus", serverStatus);
        return serverStatus;
    }
}
