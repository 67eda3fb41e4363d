// Stand-in for the monitoring engine: the interface of a data collector that it loads.
package com.ibm.tivoli.monitoring.shared;

import com.ibm.log.PDLogger;
import com.tivoli.dmunix.ep.touchpoint.base.ParameterSet;

import java.util.Enumeration;

public interface DataCollectorInterface {
    ExtensionsInterface getExt();

    String getAttribute(String className, String objectName, String attribute);

    Enumeration load(Object ilt, ParameterSet parms, String classType);

    boolean initialized(String obj);

    void initialize(Object ilt, String className, ParameterSet parms, boolean construct);

    String getKeyName(String className);

    void setTraceLogger(PDLogger logger);

    void setMessageLogger(PDLogger logger);
}
