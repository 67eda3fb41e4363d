// Stand-in for the application server's wscp admin interface: it answers from the stand-in
// server's state file (see com.ibm.websphere.ServerState).
package com.ibm.websphere.wscp;

import com.ibm.websphere.ServerState;

import java.io.IOException;

public class WscpClient {
    private final String host;

    private final String port;

    /** Connects to the admin server at host and port: an IOException when there is none. */
    public WscpClient(String host, int port) throws IOException {
        this.host = host;
        this.port = "" + port;
        ServerState.connect(this.host, this.port);
    }

    /** The application servers' names. */
    public String[] getAppServerNames() throws IOException {
        ServerState state = ServerState.connect(host, port);
        String[] names = new String[state.appServers.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((String[]) state.appServers.get(i))[1];
        }
        return names;
    }

    /** The named application server's status, null when there is none. */
    public String getAppServerStatus(String name) throws IOException {
        ServerState state = ServerState.connect(host, port);
        for (int i = 0; i < state.appServers.size(); i++) {
            String[] fields = (String[]) state.appServers.get(i);
            if (fields[1].equals(name)) {
                return fields[2];
            }
        }
        return null;
    }

    public String getAdminServerStatus() throws IOException {
        return ServerState.connect(host, port).adminStatus;
    }
}
