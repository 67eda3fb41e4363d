// Stand-in for the application server's PMI client: a data member of a collection.
package com.ibm.websphere.pmi.client;

public class CpdData {
    private final PerfDescriptor descriptor;

    private final CpdValue value;

    CpdData(PerfDescriptor descriptor, CpdValue value) {
        this.descriptor = descriptor;
        this.value = value;
    }

    public PerfDescriptor getDescriptor() {
        return descriptor;
    }

    public CpdValue getValue() {
        return value;
    }
}
