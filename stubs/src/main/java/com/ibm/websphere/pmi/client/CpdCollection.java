// Stand-in for the application server's PMI client: a collection of data members and
// subcollections. Below the root come the servers {node, server}, below a server its modules
// {node, server, module}, and below a module each further path element is one level.
package com.ibm.websphere.pmi.client;

import java.util.Vector;

public class CpdCollection {
    private final PerfDescriptor descriptor;

    private final Vector dataMembers = new Vector();

    private final Vector subcollections = new Vector();

    CpdCollection(PerfDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public PerfDescriptor getDescriptor() {
        return descriptor;
    }

    public CpdData[] dataMembers() {
        return (CpdData[]) dataMembers.toArray(new CpdData[dataMembers.size()]);
    }

    public CpdCollection[] subcollections() {
        return (CpdCollection[]) subcollections.toArray(new CpdCollection[subcollections.size()]);
    }

    /** Puts col in its place below this collection, replacing the old copy; null is ignored. */
    public void update(CpdCollection col) {
        if (col == null) {
            return;
        }
        String[] path = col.descriptor.path;
        String[] parentPath = new String[path.length - 1];
        System.arraycopy(path, 0, parentPath, 0, parentPath.length);
        Vector siblings = find(parentPath, true).subcollections;
        int i = siblings.indexOf(find(path, false));
        if (i < 0) {
            siblings.add(col);
        } else {
            siblings.set(i, col);
        }
    }

    void addDataMember(String member, CpdValue value) {
        dataMembers.add(new CpdData(new PerfDescriptor(descriptor, member), value));
    }

    /**
     * The collection at path below this one, or null when there is none; with create, the
     * missing collections on the way are added.
     */
    CpdCollection find(String[] path, boolean create) {
        CpdCollection col = this;
        // The root's subcollections are the servers, two path elements long.
        for (int level = Math.max(descriptor.path.length, 1); level < path.length && col != null; level++) {
            String[] subPath = new String[level + 1];
            System.arraycopy(path, 0, subPath, 0, subPath.length);
            PerfDescriptor pd = new PerfDescriptor(subPath);
            CpdCollection next = null;
            for (int i = 0; i < col.subcollections.size(); i++) {
                CpdCollection sub = (CpdCollection) col.subcollections.get(i);
                if (sub.descriptor.equals(pd)) {
                    next = sub;
                }
            }
            if (next == null && create) {
                next = new CpdCollection(pd);
                col.subcollections.add(next);
            }
            col = next;
        }
        return col;
    }
}
