// Stand-in for the application server's PMI client: the descriptors a client asks for.
package com.ibm.websphere.pmi.client;

import java.util.Vector;

public class PerfDescriptorList {
    private final Vector descriptors = new Vector();

    public void addDescriptor(PerfDescriptor pd) {
        descriptors.add(pd);
    }

    public PerfDescriptor[] getDescriptors() {
        return (PerfDescriptor[]) descriptors.toArray(new PerfDescriptor[descriptors.size()]);
    }
}
