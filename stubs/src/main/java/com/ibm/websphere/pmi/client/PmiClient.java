// Stand-in for the application server's PMI client: it reads the counters from the stand-in
// server's state file (see com.ibm.websphere.ServerState).
package com.ibm.websphere.pmi.client;

import com.ibm.websphere.ServerState;
import com.ibm.websphere.pmi.PmiConstants;

import java.io.IOException;

public class PmiClient implements PmiConstants {
    private String host;

    private String port;

    private int errorCode = 0;

    private String errorMessage = "";

    /** Connects to the admin server that the state file names. */
    public PmiClient() {
        this(null, null);
    }

    /** Connects to the admin server at host and port. */
    public PmiClient(String host, String port) {
        this.host = host;
        this.port = port;
        read();
    }

    /** The older servers' form; the same connection. */
    public PmiClient(String host, String port, String type) {
        this(host, port);
    }

    /** 0, or above 0 after a failed connect or read. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static CpdCollection createRootCollection() {
        return new CpdCollection(new PerfDescriptor(new String[0]));
    }

    /** The descriptor of {node, server, module, element...}; null when an element is missing. */
    public static PerfDescriptor createPerfDescriptor(String[] path) {
        for (int i = 0; i < path.length; i++) {
            if (path[i] == null) {
                return null;
            }
        }
        return new PerfDescriptor(path);
    }

    /**
     * One collection per listed descriptor, built afresh from the state file, null for one the
     * server doesn't hold; null when the file can't be read.
     */
    public CpdCollection[] gets(PerfDescriptorList list, boolean recursive) {
        ServerState state = read();
        if (state == null) {
            return null;
        }
        CpdCollection root = createRootCollection();
        for (int i = 0; i < state.counters.size(); i++) {
            String[] fields = (String[]) state.counters.get(i);
            int type = 0;
            if (fields[3].equals("stat")) {
                type = TYPE_STAT;
            } else if (fields[3].equals("load")) {
                type = TYPE_LOAD;
            } else if (fields[3].equals("long")) {
                type = TYPE_LONG;
            }
            long total = fields.length > 5 ? Long.parseLong(fields[5]) : 0;
            root.find(fields[1].split("/"), true).addDataMember(fields[2],
                new CpdValue(type, Long.parseLong(fields[4]), total));
        }
        PerfDescriptor[] pds = list.getDescriptors();
        CpdCollection[] cols = new CpdCollection[pds.length];
        for (int i = 0; i < pds.length; i++) {
            cols[i] = root.find(pds[i].path, false);
        }
        return cols;
    }

    private ServerState read() {
        try {
            ServerState state = ServerState.connect(host, port);
            if (host == null) {
                host = state.adminHost;
                port = state.adminPort;
            }
            errorCode = 0;
            errorMessage = "";
            return state;
        } catch (IOException e) {
            errorCode = 1;
            errorMessage = e.toString();
            return null;
        }
    }
}
