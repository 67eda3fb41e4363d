// Stand-in for the application server: its state, which the stand-in PMI client and wscp admin
// interface both read from state.txt in the folder that the system property server.root names.
package com.ibm.websphere;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * One line each, fields split by "|"; blank lines and lines starting with "#" are skipped:
 * admin|host|port|status, appserver|name|status, and
 * counter|node/server/module[/element...]|member|stat|count|total, ...|load|level or
 * ...|long|value.
 */
public class ServerState {
    public String adminHost;

    public String adminPort;

    public String adminStatus;

    /** The appserver lines' fields. */
    public Vector appServers = new Vector();

    /** The counter lines' fields. */
    public Vector counters = new Vector();

    /**
     * Reads the state file as a client connected to host and port sees it: an IOException when
     * the file can't be read or its admin line names another host or port. A null host takes
     * the admin line's own.
     */
    public static ServerState connect(String host, String port) throws IOException {
        ServerState state = new ServerState();
        File file = new File(System.getProperty("server.root"), "state.txt");
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|");
                if (fields[0].equals("admin")) {
                    state.adminHost = fields[1];
                    state.adminPort = fields[2];
                    state.adminStatus = fields[3];
                } else if (fields[0].equals("appserver")) {
                    state.appServers.add(fields);
                } else if (fields[0].equals("counter")) {
                    state.counters.add(fields);
                }
            }
        } finally {
            in.close();
        }
        if (host != null && !(host.equals(state.adminHost) && port.equals(state.adminPort))) {
            throw new IOException("No admin server at " + host + ":" + port + " in " + file);
        }
        return state;
    }
}
