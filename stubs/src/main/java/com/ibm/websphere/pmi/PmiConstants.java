// Stand-in for the application server's PMI client: the value types of a counter.
package com.ibm.websphere.pmi;

public interface PmiConstants {
    /** A statistic: a count and a total. */
    int TYPE_STAT = 1;

    /** A load: a current level. */
    int TYPE_LOAD = 2;

    /** A counter: one value. */
    int TYPE_LONG = 3;
}
