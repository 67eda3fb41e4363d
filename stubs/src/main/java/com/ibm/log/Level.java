// Stand-in for the monitoring engine's logging toolkit: the levels a logger writes at.
package com.ibm.log;

/**
 * A logging level. Levels are ordered: a logger made with one level writes that level and every
 * level above it.
 */
public class Level {
    public static final Level DEBUG_MID = new Level("DEBUG_MID", 1);

    public static final Level ERROR = new Level("ERROR", 3);

    private final String name;

    private final int order;

    private Level(String name, int order) {
        this.name = name;
        this.order = order;
    }

    /** True when this level is the given one or above it. */
    public boolean isGE(Level level) {
        return order >= level.order;
    }

    public String toString() {
        return name;
    }
}
