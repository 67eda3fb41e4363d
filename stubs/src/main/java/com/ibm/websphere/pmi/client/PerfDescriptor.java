// Stand-in for the application server's PMI client: the name of a collection or data member.
package com.ibm.websphere.pmi.client;

/**
 * A path {node, server, module, element...}. Its full name is "/" + node + "/" + server + "/" +
 * module, then each further element after a "/", except the element right after beanModule or
 * webAppModule, which follows a ".". A data member's full name is its collection's, "/" and its
 * name.
 */
public class PerfDescriptor {
    final String[] path;

    private final String fullName;

    PerfDescriptor(String[] path) {
        this.path = path;
        String name = "";
        for (int i = 0; i < path.length; i++) {
            boolean dot = i == 3 && (path[2].equals("beanModule") || path[2].equals("webAppModule"));
            name += (dot ? "." : "/") + path[i];
        }
        fullName = name;
    }

    /** The descriptor of the data member named member of the collection that parent names. */
    PerfDescriptor(PerfDescriptor parent, String member) {
        path = new String[parent.path.length + 1];
        System.arraycopy(parent.path, 0, path, 0, parent.path.length);
        path[parent.path.length] = member;
        fullName = parent.fullName + "/" + member;
    }

    public String getFullName() {
        return fullName;
    }

    public String getServerName() {
        return path[1];
    }

    public String getModuleName() {
        return path[2];
    }

    public String getName() {
        return path[path.length - 1];
    }

    public boolean equals(Object o) {
        return o instanceof PerfDescriptor && ((PerfDescriptor) o).fullName.equals(fullName);
    }

    public int hashCode() {
        return fullName.hashCode();
    }
}
