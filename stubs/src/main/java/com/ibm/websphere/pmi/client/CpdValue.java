// Stand-in for the application server's PMI client: a counter's value.
package com.ibm.websphere.pmi.client;

import com.ibm.websphere.pmi.PmiConstants;

public class CpdValue implements PmiConstants {
    private final int type;

    private final long value;

    private final long total;

    public CpdValue(int type, long value, long total) {
        this.type = type;
        this.value = value;
        this.total = total;
    }

    /** TYPE_STAT, TYPE_LOAD or TYPE_LONG; 0 for a type the server doesn't know. */
    public int getType() {
        return type;
    }

    /** A statistic's count, a load's current level or a counter's value. */
    public long getValue() {
        return value;
    }

    /** A statistic's total. */
    public long getTotal() {
        return total;
    }

    public String toString() {
        return type == TYPE_STAT ? value + " " + total : "" + value;
    }
}
