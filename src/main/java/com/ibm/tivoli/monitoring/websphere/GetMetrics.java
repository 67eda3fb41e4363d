/*
 * Collects monitoring data from an application server for a host framework that calls it through
 * DataCollectorInterface. initialize copies connection and install parameters into static fields
 * and sets the JVM system properties used for the IIOP and JNDI bootstrap. Once per loaded class,
 * it also adds server library paths to the class loader. load asks GetEnumeration for the
 * instances to monitor. getAttribute splits an instance's object name into server and resource
 * parts and asks GetData for a single attribute value. The static fields and logger are shared by
 * every instance, so setTraceLogger and then initialize must run before load or getAttribute.
 */
package com.ibm.tivoli.monitoring.websphere;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.tivoli.monitoring.shared.BaseIlt;
import com.ibm.tivoli.monitoring.shared.DataCollectorInterface;
import com.ibm.tivoli.monitoring.shared.ExtensionsInterface;
import com.tivoli.dmunix.ep.touchpoint.base.ParameterSet;
import com.tivoli.javautils.DynClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;

public class GetMetrics implements DataCollectorInterface {
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-C01 "
        + "(C)Copyright IBM Corp. 2001, 2002 All Rights Reserved., US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Must be set through setTraceLogger before any other call, because every method logs through
     * it.
     */
    public static PDLogger log;

    /**
     * Class name passed as the source class on every log call in this class.
     */
    private static final String cn = GetMetrics.class.getName();

    /**
     * Parameter key that initialize looks up to fill NODE_NAME; each *_CONTEXT key below fills the
     * static field of the same name without the suffix.
     */
    public static final String NODE_NAME_CONTEXT = "IZY_NODENAME";

    public static final String FULL_HOST_NAME_CONTEXT = "IZY_FULLHOSTNAME";

    public static final String PORT_NUMBER_CONTEXT = "IZY_PORTNUMBER";

    public static final String WEBSPHERE_VERSION_CONTEXT = "IZY_WASVERSION";

    public static final String WEBSPHERE_INSTALL_PATH_CONTEXT =
        "IZY_WEBSPHEREINSTALLPATH";

    public static final String OPERATING_SYSTEM_CONTEXT = "IZY_OSTYPE";

    public static final String APPLICATION_SERVER_NAME_CONTEXT =
        "IZY_APPSERVERNAME";

    public static final String WAS_SECURITY_PROPS_CONTEXT =
        "IZY_WASSECURITYPROPS";

    public static final String LCF_DATDIR_CONTEXT = "AMS_LCF_DATDIR";

    /**
     * Static fields hold whatever getParameter returned in the latest initialize call, and are
     * read by load and getAttribute on every instance. They stay null until initialize runs.
     */
    public static String NODE_NAME;

    public static String FULL_HOST_NAME;

    /**
     * When null, getAttribute falls back to "900" and load falls back to an empty string.
     */
    public static String PORT_NUMBER;

    public static String WEBSPHERE_VERSION;

    public static String WEBSPHERE_INSTALL_PATH;

    public static String OPERATING_SYSTEM;

    public static String APPLICATION_SERVER_NAME;

    /**
     * initialize replaces an empty value with a default properties path under the install path.
     */
    public static String WAS_SECURITY_PROPS;

    public static String LCF_DATDIR;

    /**
     * Set to true at the end of every initialize call, including calls whose setup threw.
     */
    static boolean Initialized = false;

    /**
     * Guards the classpath additions so they happen once per loaded class, even if initialize runs
     * again for other instances.
     */
    static boolean ClassesLoaded = false;

    // never opened, so trace output is silently dropped
    FileOutputStream traceStream = null;

    public ExtensionsInterface getExt() {
        return null;
    }

    /**
     * Returns the value of one attribute for the instance named by objectName. The class name
     * selects how server and resource names are cut out of objectName, and GetData's "Not Valid"
     * reply becomes "-1". A class name that matches no branch leaves serverName and resourceName
     * null when GetData is called.
     */
    public synchronized String getAttribute(String className,
        String objectName, String attribute) {
        String resourceName = null;
        String resSearch = null;
        String serverName = null;
        // Default port, used only when PORT_NUMBER is null.
        String portNumber = "900";

        // Points the thread's context class loader at this class's loader, so lookups made through
        // it see the paths initialize added.
        Thread.currentThread().setContextClassLoader(getClass()
            .getClassLoader());

        String result = null;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] args = { className, objectName, attribute };
            log.entry(Level.DEBUG_MID, cn,
                "getAttribute", args);
        }

        // Answered locally without calling GetData, returning the name exactly as passed in, with
        // commas still present.
        if (attribute.equals("Name")) {
            log.exit(Level.DEBUG_MID, cn,
                "getAttribute", objectName);

            return objectName;
        }

        // Turns commas into slashes so every branch below splits on one separator. For example,
        // "Node:n1,ApplicationServer:s1,x" becomes "Node:n1/ApplicationServer:s1/x".
        objectName = objectName.replace(',', '/');

        int startRes;
        int endRes;
        int startServ;
        int endServ;
        int startType;
        int endType;

        if (className.equals("WebSphereAS_AdminServer_10")) {
            // set serverName for AdminServer
            startType = objectName.indexOf("Node:");
            endType = objectName.indexOf("/ApplicationServer:");

            // Only AdminStatus sets serverName here; any other attribute reaches GetData with a
            // null serverName.
            if (attribute.equals("AdminStatus")) {
                // 5 is the length of "Node:" and 19 is the length of "/ApplicationServer:". With
                // "Node:n1/ApplicationServer:s1/x", resSearch is "n1" and serverName is "s1". The
                // server name must be followed by a slash, or substring throws
                // StringIndexOutOfBoundsException.
                startRes = objectName.indexOf("Node:") + 5;
                endRes = objectName.indexOf("/ApplicationServer:");
                startServ = objectName.indexOf("/ApplicationServer:") + 19;
                endServ = objectName.indexOf("/",
                        objectName.indexOf("/ApplicationServer:") + 1);

                resSearch = objectName.substring(startRes, endRes);
                serverName = objectName.substring(startServ, endServ);
            }
        } else if (className.equals("WebSphereAS_ApplicationServer_10")) {
            // set serverName for ApplicationServer
            startType = objectName.indexOf("Node:");
            endType = objectName.indexOf("/ApplicationServer:");

            startRes = objectName.indexOf("Node:") + 5;
            endRes = objectName.indexOf("/ApplicationServer:");
            resSearch = objectName.substring(startRes, endRes);
            // Takes everything after "/ApplicationServer:", so no trailing slash is needed:
            // "Node:n1/ApplicationServer:s1" gives "s1".
            serverName = objectName.substring(endType + 19);
        } else if (className.equals("WebSphereAS_ServletSession_10") ||
                className.equals("WebSphereAS_JVMpi_10") ||
                className.equals("WebSphereAS_JVMRuntime_10") ||
                className.equals("WebSphereAS_Transaction_10") ||
                className.equals("WebSphereAS_J2CConnector_10")) {
            // set serverName for ServletSession and related classes
            startRes = objectName.indexOf("Node:") + 5;
            endRes = objectName.indexOf("/ApplicationServer:");
            resSearch = objectName.substring(startRes, endRes);
            // Same split as AdminStatus above, so the server name must be followed by another
            // slash-separated segment.
            serverName = objectName.substring(objectName.indexOf(
                        "/ApplicationServer:") + 19,
                    objectName.indexOf("/",
                        objectName.indexOf("/ApplicationServer:") + 1));
        } else if (className.equals("WebSphereAS_EJB_10")) {
            // set serverName for EJB class
            String ejbName = "";
            // 11 is the length of "beanModule" plus one separator. With
            // "x/n1/s1/beanModule/MyBean", resourceName is "MyBean".
            startType = objectName.indexOf("beanModule");
            ejbName = objectName.substring(startType + 11);
            resourceName = ejbName;
            // Reuses ejbName for the segment between the first two slashes ("n1" in the example).
            // serverName is then the next segment: it starts one past that match and ends at the
            // slash found from two past it, which gives "s1".
            ejbName = objectName.substring(objectName.indexOf("/") + 1,
                    objectName.indexOf("/", objectName.indexOf("/") + 1));
            serverName = objectName.substring(objectName.indexOf(ejbName) +
                    ejbName.length() + 1,
                    objectName.indexOf("/",
                        objectName.indexOf(ejbName) + ejbName.length() + 2));
        } else if (className.equals("WebSphereAS_ThreadPool_10")) {
            // set serverName for Threadpool class
            String nodeName = objectName.substring(objectName.indexOf("/") +
                    1,
                    objectName.indexOf("/", objectName.indexOf("/") + 1));
            // nodeName is the second slash-separated segment, and the server is the segment right
            // after it. For "x/n1/s1/threadPoolModule/ORB", nodeName is "n1" and serverName is
            // "s1".
            serverName = objectName.substring(objectName.indexOf(nodeName) +
                    nodeName.length() + 1,
                    objectName.indexOf("/",
                        objectName.indexOf(nodeName) + nodeName.length() + 2));

            // thread pool name follows "threadPoolModule/"
            String pooledVal;

            int startClassName = objectName.indexOf("threadPoolModule/");
            // 17 is the length of "threadPoolModule/", so the example gives the resource name
            // "ORB".
            int threadPoolIndex = 17;

            pooledVal = objectName.substring(startClassName + threadPoolIndex);
            resourceName = pooledVal;
        } else if (className.equals("WebSphereAS_DataSource_10")) {
            // set serverName for DataSource class
            String dsName = null;

            int startClassName = objectName.indexOf("connectionPoolModule/");
            // 21 is the length of "connectionPoolModule/". "x/n1/s1/connectionPoolModule/ds1"
            // gives "ds1", and node and server are cut the same way as for thread pools.
            int dataSourceIndex = 21;

            dsName = objectName.substring(startClassName + dataSourceIndex);
            resourceName = dsName;

            String nodeName = objectName.substring(objectName.indexOf("/") +
                    1,
                    objectName.indexOf("/", objectName.indexOf("/") + 1));

            serverName = objectName.substring(objectName.indexOf(nodeName) +
                    nodeName.length() + 1,
                    objectName.indexOf("/",
                        objectName.indexOf(nodeName) + nodeName.length() + 2));
        } else if (className.equals("WebSphereAS_WebApplication_10")) {
            // set serverName for WebAppModule
            String mName;
            int wmIndex;
            // The resource name is everything after the first dot. "x/n1/s1/webAppModule.app1"
            // gives "app1".
            wmIndex = objectName.indexOf(".");
            mName = objectName.substring(wmIndex + 1);

            resourceName = mName;

            String nodeName = objectName.substring(objectName.indexOf("/") +
                    1,
                    objectName.indexOf("/", objectName.indexOf("/") + 1));

            serverName = objectName.substring(objectName.indexOf(nodeName) +
                    nodeName.length() + 1,
                    objectName.indexOf("/",
                        objectName.indexOf(nodeName) + nodeName.length() + 2));
        } else if (className.equals("WebSphereAS_Servlet_10")) {
            // set serverName for Servlet Class
            String dsName = null;

            int startClassName;
            int wmIndex;

            // With "x/n1/s1/webAppModule.app1/webAppModule.servlets/Snoop", the text after the
            // first dot, up to its first slash, gives the app name "app1". 22 is the length of
            // "webAppModule.servlets/", which gives "Snoop". The resource name becomes
            // "AppName:app1/ServletName:Snoop".
            wmIndex = objectName.indexOf(".");

            String appModuleString = objectName.substring(wmIndex + 1);
            String servletAppName = appModuleString.substring(0,
                    appModuleString.indexOf("/"));

            startClassName = objectName.indexOf("webAppModule.servlets/");

            String servletName = objectName.substring(startClassName + 22);

            dsName = "AppName:" + servletAppName + "/ServletName:" +
                servletName;

            resourceName = dsName;

            String nodeName = objectName.substring(objectName.indexOf("/") +
                    1,
                    objectName.indexOf("/", objectName.indexOf("/") + 1));

            serverName = objectName.substring(objectName.indexOf(nodeName) +
                    nodeName.length() + 1,
                    objectName.indexOf("/",
                        objectName.indexOf(nodeName) + nodeName.length() + 2));
        }

        // A configured port replaces the "900" default.
        if (PORT_NUMBER != null) {
            portNumber = PORT_NUMBER;
        }

        if (log.isLoggable(Level.DEBUG_MID)) {
            log
            .text(Level.DEBUG_MID, cn, "getAttribute",
                "teststring: " + objectName);
        }

        // resourceName is still null for the AdminServer, ApplicationServer and
        // ServletSession-group branches. The returned string must be non-null, because equals is
        // called on it.
        String getAtrVal = GetData.getProperty(NODE_NAME, serverName, className,
                resourceName, attribute, portNumber);

        // "Not Valid" is the only reply turned into "-1"; any other reply is returned unchanged.
        if (getAtrVal.equals("Not Valid")) {
            result = "-1";
        } else {
            result = getAtrVal;
        }

        log.exit(Level.DEBUG_MID, cn, "getAttribute",
            result);

        return result;
    }

    /**
     * Returns the instances GetEnumeration reports for the configured node, server and port. obj
     * must be a BaseIlt or the cast throws, though it is used only for logging. Unlike
     * getAttribute, a null port becomes an empty string here, not "900".
     */
    public synchronized Enumeration load(Object obj, ParameterSet parmsIn,
        String instance) {
        String mServerName = "";
        String lPort = "";

        Thread.currentThread().setContextClassLoader(getClass()
            .getClassLoader());

        BaseIlt ilt = (BaseIlt) obj;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] args = { ilt, parmsIn, instance };
            log.entry(Level.DEBUG_MID, cn, "load",
                args);
        }

        if (APPLICATION_SERVER_NAME != null) {
            mServerName = APPLICATION_SERVER_NAME;
        }

        if (PORT_NUMBER != null) {
            lPort = PORT_NUMBER;
        }

        Enumeration eval = GetEnumeration.getEnumerations(NODE_NAME,
                mServerName, instance, lPort);

        log.exit(Level.DEBUG_MID, cn, "load", eval);

        return eval;
    }

    /**
     * Returns false for any argument; it does not read Initialized.
     */
    public boolean initialized(String obj) {
        return false;
    }

    /**
     * Loads settings from parms into the static fields, sets system properties for the naming and
     * ORB bootstrap, and, on the first successful pass, adds library paths to the DynClassLoader
     * that loaded this class. Every Throwable is caught and logged, so callers never see a
     * failure, and Initialized becomes true either way.
     */
    public synchronized void initialize(Object ilt, String className,
        ParameterSet parms, boolean construct) {
        String installDir = "";
        String jarLib = null;

        try {
            BaseIlt baseIlt = (BaseIlt) ilt;

            // set up logging
            trace("Before logging");

            if (log.isLoggable(Level.DEBUG_MID)) {
                Object[] args = {
                    baseIlt, className, parms,
                    new Boolean(construct)
                };
                log.entry(Level.DEBUG_MID, cn,
                    "initialize", args);
            }

            trace("After logging");

            // These JVM properties are read only for the debug message below.
            String jVersion = System.getProperty("java.version");
            String jClasspath = System.getProperty("java.class.path");
            String jHome = System.getProperty("java.home");
            String jVendor = System.getProperty("java.vendor");
            String jVendorURL = System.getProperty("java.vendor.url");
            DynClassLoader dynLoader = null;
            ClassLoader loader = getClass().getClassLoader();

            log.text(Level.DEBUG_MID,
                cn, "initialize",
                "NODE_NAME_CONTEXT: " + NODE_NAME_CONTEXT);

            NODE_NAME = baseIlt.getParameter(parms, NODE_NAME_CONTEXT);

            log.text(Level.DEBUG_MID,
                cn, "initialize", "NODE_NAME: " + NODE_NAME);

            FULL_HOST_NAME = baseIlt.getParameter(parms,
                    FULL_HOST_NAME_CONTEXT);
            PORT_NUMBER = baseIlt.getParameter(parms,
                    PORT_NUMBER_CONTEXT);
            WEBSPHERE_VERSION = baseIlt.getParameter(parms,
                    WEBSPHERE_VERSION_CONTEXT);
            WEBSPHERE_INSTALL_PATH = baseIlt.getParameter(parms,
                    WEBSPHERE_INSTALL_PATH_CONTEXT);
            OPERATING_SYSTEM = baseIlt.getParameter(parms,
                    OPERATING_SYSTEM_CONTEXT);
            APPLICATION_SERVER_NAME = baseIlt.getParameter(parms,
                    APPLICATION_SERVER_NAME_CONTEXT);
            WAS_SECURITY_PROPS = baseIlt.getParameter(parms,
                    WAS_SECURITY_PROPS_CONTEXT);
            LCF_DATDIR = baseIlt.getParameter(parms, LCF_DATDIR_CONTEXT);

            // Used only for ras.jar in the 3.5 branch.
            jarLib = WEBSPHERE_INSTALL_PATH + "/" + "ITMJARS";

            // "".equals tolerates a null value without throwing, but a null value is kept. With
            // install path "/opt/was", the default becomes "/opt/was/properties/sas.wscp.props".
            if ("".equals(WAS_SECURITY_PROPS)) {
                WAS_SECURITY_PROPS = WEBSPHERE_INSTALL_PATH +
                    "/properties/sas.wscp.props";
            }

            if (log.isLoggable(Level.
                        DEBUG_MID)) {
                log.text(Level.DEBUG_MID,
                    cn, "initialize", "Setting WebSphere Attributes");
            }

            if (log.isLoggable(Level.
                        DEBUG_MID)) {
                log.text(Level.DEBUG_MID,
                    cn, "initialize",
                    "Java version1: " + jVersion + "   Java Classpath: " +
                    jClasspath + "   Java home: " + jHome +
                    "   Java Vendor: " + jVendor +
                    "   Java Vendor Url: " + jVendorURL);
            }

            if (parms != null) {
                if (log
                            .isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.
                        DEBUG_MID, cn, "initialize",
                        "Valid parameters were passed in");
                }

                System.setProperty("java.naming.provider.url",
                    "iiop://" + NODE_NAME + ":" + PORT_NUMBER);

                // set up for new JNDI calls
                System.setProperty("com.ibm.CORBA.ConfigURL",
                    "file:///" + WAS_SECURITY_PROPS);
                // The bootstrap and endpoint properties repeat the same host and port.
                // System.setProperty throws NullPointerException on a null value, which the outer
                // catch absorbs, skipping the rest of setup.
                System.setProperty("TIS.BootstrapPort", PORT_NUMBER);
                System.setProperty("com.ibm.websphere.naming.jndicache.cacheobject",
                    "cleared");
                System.setProperty("TIS.BootstrapHost", NODE_NAME);
                System.setProperty("endpoint.port", PORT_NUMBER);
                System.setProperty("endpoint.host", NODE_NAME);
            }

            // installDir stays "" when the install path is null; only the non-3.5 branch uses it.
            if (WEBSPHERE_INSTALL_PATH != null) {
                installDir = WEBSPHERE_INSTALL_PATH;
            }

            // A null install path throws here, so classpath setup is skipped for that call.
            System.setProperty("server.root", WEBSPHERE_INSTALL_PATH);

            // Requires this class to be loaded by a DynClassLoader; any other loader throws
            // ClassCastException into the catch below.
            dynLoader = (DynClassLoader) loader;

            log.text(Level.DEBUG_MID, cn,
                "initialize", "zer0c0ols");

            // The efix directory, when present, is added before the platform- or version-specific
            // paths.
            if (!ClassesLoaded) {
                String efix = System.getProperty("ITMWAS_EFIX");

                if (efix != null) {
                    if (new File(efix).isDirectory()) {
                        if (log
                                    .isLoggable(Level.DEBUG_MID)) {
                            log.text(Level.
                                DEBUG_MID, cn, "initialize",
                                "Applying efix found in " + efix);
                        }

                        dynLoader.addClassPath(System.getProperty(
                                "ITMWAS_EFIX"));
                    } else {
                        if (log
                                    .isLoggable(Level.DEBUG_MID)) {
                            log.text(Level.
                                DEBUG_MID, cn, "initialize",
                                "Unable to find the following path: " +
                                efix);
                        }
                    }
                } else {
                    if (log
                                .isLoggable(Level.DEBUG_MID)) {
                        log.text(Level.
                            DEBUG_MID, cn, "initialize",
                            "ITMWAS_EFIX system property not set");
                    }
                }

                 // Matches "OS400" anywhere in the value and uses a fixed install root instead of
                 // WEBSPHERE_INSTALL_PATH. A null OPERATING_SYSTEM throws into the catch.
                 if (OPERATING_SYSTEM.indexOf("OS400") >= 0) {
                     String os400DefaultEAR = "/qibm/ProdData/WebASAdv4";
                     System.setProperty("os400.websphere.orb.properties",
                         os400DefaultEAR + "/java/extlib/orb.properties");
                     System.setProperty("was.install.root",
                         os400DefaultEAR);
                     dynLoader.addClassPath(os400DefaultEAR + "/lib");
                     dynLoader.addClassPath(os400DefaultEAR +
                         "/lib/server");
                     dynLoader.addClassPath(os400DefaultEAR +
                         "/java/ext");
                } else if (WEBSPHERE_VERSION.startsWith("3.5")) {
                    // Any version starting with "3.5", such as "3.5.4", gets this explicit jar
                    // list.
                    log.text(Level.DEBUG_MID,
                        cn, "initialize",
                        ("setting classes for WAS" + WEBSPHERE_VERSION));
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/wscp/tmfwas_wscp35_5.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/jacl.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/tcljava.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/ibmwebas.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/ejscp.jar");
                    dynLoader.addClassPath(jarLib + "/ras.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/xml4j.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/ujc.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/ejs.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/console.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/admin.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/repository.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/tasks.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/servlet.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/sslight.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/properties");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/jre/lib/rt.jar");
                    dynLoader.addClassPath(WEBSPHERE_INSTALL_PATH +
                        "/lib/tools.jar");
                } else {
                    // Every other version gets directory entries under installDir instead of
                    // individual jars.
                    log.text(Level.DEBUG_MID,
                        cn, "initialize",
                        ("setting classes for WAS " + WEBSPHERE_VERSION));
                    dynLoader.addClassPath(installDir + "/lib");
                    dynLoader.addClassPath(installDir +
                        "/properties/logbr");
                    dynLoader.addClassPath(installDir +
                        "/java/jre/lib/ext");
                    dynLoader.addClassPath(installDir + "/java/jre/lib");
                }

                log.text(Level.DEBUG_MID,
                    cn, "initialize",
                    "server.root: " + System.getProperty("server.root"));
                log.text(Level.DEBUG_MID,
                    cn, "initialize", "Loaded WebSphere Classes1");

                // Set only after all additions succeed; if an earlier step threw, the next
                // initialize call adds the paths again.
                ClassesLoaded = true;
            }

            log.text(Level.DEBUG_MID, cn,
                "initialize", "Classpath:  " + dynLoader.getClasspath());
            // Leaves the calling thread's context loader set to the loader that now carries the
            // added paths.
            Thread.currentThread().setContextClassLoader(loader);
            log.text(Level.DEBUG_MID, cn,
                "initialize", "Set context class loader");
        } catch (Throwable t) {
            // Failures go to the trace stream and to the trace logger at ERROR level.
            trace("Exception2: " + t.toString());
            log.exception(Level.ERROR, cn,
                "initialize", t);
        }

        // Runs after the catch, so it is reached whether or not setup completed.
        Initialized = true;
        log.exit(Level.DEBUG_MID, cn, "initialize",
            Initialized);
    }

    /**
     * Returns an empty key for any class name.
     */
    public String getKeyName(String className) {
        return "";
    }

    /**
     * The field is static, so this replaces the logger for every instance.
     */
    public void setTraceLogger(PDLogger parm1) {
        log = parm1;
    }

    /**
     * The message logger is ignored.
     */
    public void setMessageLogger(PDLogger parm1) {
    }

    /**
     * Writes the text and a newline, then flushes. Any Throwable is swallowed so that tracing can
     * never abort initialize.
     */
    private void trace(String s) {
        try {
            traceStream.write(s.getBytes());
            traceStream.write("\n".getBytes());
            traceStream.flush();
        } catch (Throwable t) {
            // don't care
        }
    }
}
