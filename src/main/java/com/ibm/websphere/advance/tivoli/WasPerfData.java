package com.ibm.websphere.advance.tivoli;

import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdValue;

/**
 * One counter value read through PMI, in the data types GetData reads: 1 for a statistic (a count
 * and a total), 2 for a load (a current level), 3 for a counter, -1 for anything else.
 */
public class WasPerfData implements PmiConstants {

    private CpdValue cpdValue;

    public WasPerfData(CpdValue cpdValue) {
        this.cpdValue = cpdValue;
    }

    public int getDataType() {
        switch (cpdValue.getType()) {
            case TYPE_STAT:
                return 1;
            case TYPE_LOAD:
                return 2;
            case TYPE_LONG:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * A statistic's count, a load's current level or a counter's value.
     */
    public long getCount() {
        return cpdValue.getValue();
    }

    /**
     * A statistic's total.
     */
    public long getTotal() {
        return cpdValue.getTotal();
    }

    /**
     * A statistic's total over its count, 0 when nothing was counted.
     */
    public double getMean() {
        if (getCount() == 0) {
            return 0;
        }
        return (double) getTotal() / getCount();
    }
}
