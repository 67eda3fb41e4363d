package com.ibm.websphere.advance.tivoli;

import static com.ibm.tivoli.monitoring.websphere.GetMetrics.log;

import com.ibm.log.Level;
import com.ibm.websphere.pmi.client.CpdValue;

import java.util.Vector;

/**
 * Reads a counter, or lists the instances below it, through TISPmiClient. A counter reads
 * module[.submodule].member, for example "transactionModule.globalTranDuration" or
 * "webAppModule.servlets.totalRequests". The data path is {node, server, module}, then the name if
 * one is set, then "module.submodule" if the counter has one, then the servlet or method if one is
 * set; the data member is the counter's last part.
 */
public class WasPerformanceMonitoring {

    private static final String className = WasPerformanceMonitoring.class.getName();

    /**
     * The PMI API version asked for; "4" is served through TISPmiClient.
     */
    private String version;
    private String nodeName;
    private String serverName;
    private String counter;
    private String name;
    private String servletOrMethod;

    public WasPerformanceMonitoring(String version) {
        this.version = version;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServletOrMethod(String servletOrMethod) {
        this.servletOrMethod = servletOrMethod;
    }

    /**
     * The counter's value, or null when PMI holds none.
     */
    public WasPerfData getWasPerfData()
            throws PerfMonUsageException, ConnectionLostException, NullServerGroupException {

        WasPerfData perfData = null;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {version, nodeName, serverName, counter, name, servletOrMethod};
            log.entry(Level.DEBUG_MID, className, "getWasPerfData", parms);
        }

        CpdValue cpdValue = TISPmiClient.getInstance().getCpdValue(getDataPath(), getDataMember());
        if (cpdValue != null) {
            perfData = new WasPerfData(cpdValue);
        }

        log.exit(Level.DEBUG_MID, className, "getWasPerfData", perfData);
        return perfData;
    }

    /**
     * The full names of the instances found at the counter's path, as TISPmiClient lists them.
     */
    public String[] getWasPerfObjects()
            throws PerfMonUsageException, ConnectionLostException, NullServerGroupException {

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {version, nodeName, serverName, counter, name, servletOrMethod};
            log.entry(Level.DEBUG_MID, className, "getWasPerfObjects", parms);
        }

        String[] objects = TISPmiClient.getInstance().getObjectArray(getDataPath(), getDataMember());

        log.exit(Level.DEBUG_MID, className, "getWasPerfObjects", objects);
        return objects;
    }

    private String[] getDataPath() {
        Vector path = new Vector();
        path.add(nodeName);
        path.add(serverName);
        path.add(counter.substring(0, counter.indexOf('.')));
        if (name != null) {
            path.add(name);
        }
        // "webAppModule.servlets.totalRequests" has the submodule "webAppModule.servlets".
        if (counter.indexOf('.') != counter.lastIndexOf('.')) {
            path.add(counter.substring(0, counter.lastIndexOf('.')));
        }
        if (servletOrMethod != null) {
            path.add(servletOrMethod);
        }
        return (String[]) path.toArray(new String[path.size()]);
    }

    private String getDataMember() {
        return counter.substring(counter.lastIndexOf('.') + 1);
    }
}
