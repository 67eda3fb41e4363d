// Stand-in for the monitoring engine's logging toolkit: entry, exit and text at a level.
package com.ibm.log;

public interface CorporateLevelLogger {
    void entry(Level level, String className, String methodName, Object[] args);

    void exit(Level level, String className, String methodName, Object result);

    void text(Level level, String className, String methodName, String text);
}
