/*
 * Opens one WscpClient to the Administration Server in the constructor, retrying until a
 * connection is made or the attempts run out. It then answers three things through that client:
 * the application server names, the status of one named server, and the Administration Server's
 * own status. setApplicationServer has to come before getAppServerStatus, because that call sends
 * the stored name. Each IOException from the client becomes a ConnectionLostException carrying the
 * shared message.
 */
package com.ibm.websphere.advance.tivoli;

import static com.ibm.tivoli.monitoring.websphere.GetMetrics.log;

import com.ibm.log.Level;
import com.ibm.websphere.wscp.WscpClient;

import java.io.IOException;

/**
 * The application server list and statuses, read through the wscp interface of the
 * Administration Server at a host and port.
 */
public class WebSphereWscp {

    private static final String className = WebSphereWscp.class.getName();

    private final static String CONNECTION_LOST = "Unable to reach the Administration Server through wscp.";

    /**
     * The constructor either sets this or throws, so the other methods call it without a null
     * check.
     */
    private WscpClient wscpClient = null;

    /**
     * The application server that getAppServerStatus reports on.
     */
    private String appServer = null;

    /**
     * Connects to the Administration Server at host and port, trying attempts times.
     */
    public WebSphereWscp(String host, int port, int attempts)
            throws WscpUsageException, ConnectionLostException {

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {host, new Integer(port), new Integer(attempts)};
            log.entry(Level.DEBUG_MID, className, "WebSphereWscp", parms);
        }

        // The loop runs until a client exists. With attempts 3, failures at i = 1 and 2 retry at
        // once with no pause, and a failure at i = 3 throws with that last IOException as the
        // cause. With attempts 0 or less, the first failure throws.
        for (int i = 1; wscpClient == null; i++) {
            try {
                wscpClient = new WscpClient(host, port);
            }
            catch (IOException x) {
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "WebSphereWscp", "Attempt " + i + " failed: " + x);
                }
                if (i >= attempts) {
                    throw new ConnectionLostException(CONNECTION_LOST, x);
                }
            }
        }

        log.exit(Level.DEBUG_MID, className, "WebSphereWscp", "WebSphereWscp()");
    }

    public String[] getAppServerList() throws WscpUsageException, ConnectionLostException {
        try {
            String[] appServers = wscpClient.getAppServerNames();
            log.exit(Level.DEBUG_MID, className, "getAppServerList", appServers);
            return appServers;
        }
        catch (IOException x) {
            throw new ConnectionLostException(CONNECTION_LOST, x);
        }
    }

    public void setApplicationServer(String name) throws WscpUsageException, ConnectionLostException {
        appServer = name;
    }

    /**
     * The status of the application server set through setApplicationServer.
     */
    public String getAppServerStatus() throws WscpUsageException, ConnectionLostException {
        try {
            String status = wscpClient.getAppServerStatus(appServer);
            // An unknown name comes back as null rather than an IOException. The
            // WscpUsageException thrown here is outside the catch below, so it reaches the caller
            // unchanged.
            if (status == null) {
                throw new WscpUsageException("No application server named " + appServer + ".");
            }
            log.exit(Level.DEBUG_MID, className, "getAppServerStatus", status);
            return status;
        }
        catch (IOException x) {
            throw new ConnectionLostException(CONNECTION_LOST, x);
        }
    }

    public String getAdminServerStatus() throws WscpUsageException, ConnectionLostException {
        try {
            String status = wscpClient.getAdminServerStatus();
            log.exit(Level.DEBUG_MID, className, "getAdminServerStatus", status);
            return status;
        }
        catch (IOException x) {
            throw new ConnectionLostException(CONNECTION_LOST, x);
        }
    }
}
