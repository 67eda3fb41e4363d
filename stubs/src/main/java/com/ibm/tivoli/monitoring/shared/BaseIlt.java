// Stand-in for the monitoring engine: the object it hands a collector to read its parameters.
package com.ibm.tivoli.monitoring.shared;

import com.tivoli.dmunix.ep.touchpoint.base.ParameterSet;

public class BaseIlt {
    /** The named parameter's value, null when it or the set is missing. */
    public String getParameter(ParameterSet parms, String name) {
        if (parms == null) {
            return null;
        }
        return parms.getProperty(name);
    }
}
