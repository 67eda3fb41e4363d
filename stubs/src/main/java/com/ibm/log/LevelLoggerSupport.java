// Stand-in for the monitoring engine's logging toolkit: a logger that can be asked for its level.
package com.ibm.log;

public interface LevelLoggerSupport {
    boolean isLoggable(Level level);
}
