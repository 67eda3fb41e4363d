/*
 * Drives GetMetrics end to end against a pipe-separated state file written once into a temporary
 * install folder. Each test builds a fresh GetMetrics for port 900 and "Default Server", then
 * checks load for instance lists and getAttribute for values per class type. Some tests rewrite or
 * delete the state file, or change the wasver property, and put them back in finally blocks,
 * because every test in the JVM shares both. The last test starts the engine in a child JVM and
 * checks its standard output and trace.
 */
package com.ibm.tivoli.monitoring.websphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.tivoli.monitoring.shared.BaseIlt;
import com.ibm.tivoli.monitoring.shared.DataCollectorInterface;
import com.tivoli.dmunix.ep.touchpoint.base.ParameterSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives GetMetrics as the engine does, against the stand-in server reading a state file made
 * here. TISPmiClient waits 15 s the first time it connects in a JVM, so all of this runs in one.
 */
public class GetMetricsTest {
    /**
     * As a class rule, the folder lives for the whole class, so the install path and state file
     * made once in writeState serve every test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static File installPath;

    /**
     * Each line is split on "|". The "admin" line gives the node, a port and the admin status; the
     * tests expect port 900 to connect and 901 not to. "appserver" lines give a name and a status.
     * "counter" lines give a slash path, a member, a type and one or two numbers; for a statistic
     * these are the count and the total, so globalTranDuration gives count 4, total 100, mean
     * 25.0. The trailing empty string ends the file with a newline.
     */
    private static final String STATE = String.join("\n",
        "admin|weil|900|1",
        "appserver|Default Server|1",
        "appserver|Backup Server|3",
        "counter|weil/Default Server/transactionModule|globalTranDuration|stat|4|100",
        "counter|weil/Default Server/transactionModule|activeGlobals|load|2",
        "counter|weil/Default Server/transactionModule|globalBegun|long|42",
        "counter|weil/Default Server/transactionModule|oddValue|double|7",
        "counter|weil/Default Server/servletSessionsModule|liveSessions|load|15",
        "counter|weil/Default Server/jvmRuntimeModule|freeMemory|long|1024",
        "counter|weil/Default Server/jvmpiModule|numGcCalls|long|17",
        "counter|weil/Default Server/j2cModule|numManagedConnections|long|6",
        "counter|weil/Default Server/connectionPoolModule|numCreates|long|30",
        "counter|weil/Default Server/connectionPoolModule|poolSize|stat|2|10",
        "counter|weil/Default Server/connectionPoolModule/SampleDB|numCreates|long|10",
        "counter|weil/Default Server/connectionPoolModule/OrderDB|numCreates|long|20",
        "counter|weil/Default Server/threadPoolModule|activeThreads|load|9",
        "counter|weil/Default Server/threadPoolModule/ORB.thread.pool|poolSize|stat|3|12",
        "counter|weil/Default Server/threadPoolModule/Web.pool|poolSize|stat|5|50",
        "counter|weil/Default Server/beanModule|creates|long|50",
        "counter|weil/Default Server/beanModule/Increment|creates|long|20",
        "counter|weil/Default Server/beanModule/Increment/beanModule.methods|methodRt|stat|10|250",
        "counter|weil/Default Server/beanModule/Hello|creates|long|30",
        "counter|weil/Default Server/webAppModule|numLoadedServlets|long|3",
        "counter|weil/Default Server/webAppModule/examples|numReloads|long|2",
        "counter|weil/Default Server/webAppModule/examples/webAppModule.servlets|totalRequests|long|75",
        "counter|weil/Default Server/webAppModule/examples/webAppModule.servlets/snoop|totalRequests|long|50",
        "counter|weil/Default Server/webAppModule/Examples Application/webAppModule.servlets/Example|totalRequests|long|4",
        "counter|weil/Default Server/webAppModule/shop/webAppModule.servlets/cart|totalRequests|long|9",
        "");

    /**
     * Prefix of the fixed-path instance names and of the application server's own instance.
     */
    private static final String SERVER = "/Node:weil/ApplicationServer:Default Server";

    private GetMetrics metrics;

    @BeforeClass
    public static void writeState() throws Exception {
        // Set before any GetMetrics exists. version35DropsTheFirstEjb changes it for a while and
        // restores "4.0".
        System.setProperty("wasver", "4.0");
        installPath = folder.newFolder("was");
        write(new File(installPath, "state.txt"), STATE);
    }

    @Before
    public void initialize() {
        metrics = new GetMetrics();
        // At ERROR, every DEBUG_MID entry, exit and text call fails isLoggable, so the collector's
        // tracing prints nothing during these tests.
        metrics.setTraceLogger(new PDLogger(Level.ERROR));
        // Port 900 matches the state file's admin line, so the wscp connection succeeds here; some
        // tests call initialize again on the same object with another port or server.
        metrics.initialize(new BaseIlt(), "test", parameters("900", "Default Server", "4.0", "Linux"), true);
    }

    @Test
    public void initializePublishesTheConnectionProperties() {
        // These are the values the test expects initialize to publish from the host, port and
        // install path parameters.
        assertEquals("weil", System.getProperty("TIS.BootstrapHost"));
        assertEquals("900", System.getProperty("TIS.BootstrapPort"));
        assertEquals("iiop://weil:900", System.getProperty("java.naming.provider.url"));
        assertEquals(installPath.getPath(), System.getProperty("server.root"));
        assertEquals("file:///" + installPath + "/properties/sas.wscp.props",
            System.getProperty("com.ibm.CORBA.ConfigURL"));
    }

    @Test
    public void fixedAnswers() {
        // The same answers are expected whatever argument is passed.
        assertFalse(metrics.initialized("anything"));
        assertEquals("", metrics.getKeyName("WebSphereAS_EJB_10"));
        assertNull(metrics.getExt());
    }

    @Test
    public void fixedPathTypesReadTheirModuleCounters() throws Exception {
        // Each row holds the class type, the instance suffix after SERVER, the counter member and
        // the value its module line holds in STATE.
        String[][] cases = {
            { "WebSphereAS_Transaction_10", "/Transaction Manager", "globalBegun", "42" },
            { "WebSphereAS_ServletSession_10", "/Servlet Session Manager", "liveSessions", "15" },
            { "WebSphereAS_JVMRuntime_10", "/WebSphereAS_JVMRuntime_10", "freeMemory", "1024" },
            { "WebSphereAS_JVMpi_10", "/WebSphereAs_JVMpi_10", "numGcCalls", "17" },
            { "WebSphereAS_J2CConnector_10", "/J2C Connector", "numManagedConnections", "6" },
        };
        for (int i = 0; i < cases.length; i++) {
            // Each fixed type lists one instance, and the value is read from that type's module;
            // for example, globalBegun gives 42 from the transactionModule line.
            assertEquals(Collections.singletonList(SERVER + cases[i][1]), load(cases[i][0]));
            assertEquals(cases[i][0], cases[i][3], attribute(cases[i][0], SERVER + cases[i][1], cases[i][2]));
        }
        // The admin server type is listed like the others, but it has no counter row, because its
        // value comes through wscp and not PMI.
        assertEquals(Collections.singletonList(SERVER + "/WebSphereAS_AdminServer_10"),
            load("WebSphereAS_AdminServer_10"));
    }

    @Test
    public void pmiTypesListTheirInstancesAndReadTheirCounters() throws Exception {
        String p = "/weil/Default Server/";
        // For WebApplication only "examples" has a numReloads line, so the other two applications
        // answer -1. The expected arrays follow the order of the state file's lines.
        Object[][] cases = {
            { "WebSphereAS_EJB_10", new String[] { p + "beanModule.Increment", p + "beanModule.Hello" },
                "creates", new String[] { "20", "30" } },
            { "WebSphereAS_ThreadPool_10",
                new String[] { p + "threadPoolModule/ORB.thread.pool", p + "threadPoolModule/Web.pool" },
                "poolSize", new String[] { "3", "5" } },
            { "WebSphereAS_DataSource_10",
                new String[] { p + "connectionPoolModule/SampleDB", p + "connectionPoolModule/OrderDB" },
                "numCreates", new String[] { "10", "20" } },
            { "WebSphereAS_WebApplication_10", new String[] { p + "webAppModule.examples",
                    p + "webAppModule.Examples Application", p + "webAppModule.shop" },
                "numReloads", new String[] { "2", "-1", "-1" } },
            // Every application's servlets, the sample application's among them.
            { "WebSphereAS_Servlet_10",
                new String[] { p + "webAppModule.examples/webAppModule.servlets/snoop",
                    p + "webAppModule.Examples Application/webAppModule.servlets/Example",
                    p + "webAppModule.shop/webAppModule.servlets/cart" },
                "totalRequests", new String[] { "50", "4", "9" } },
        };
        for (int i = 0; i < cases.length; i++) {
            String type = (String) cases[i][0];
            String[] instances = (String[]) cases[i][1];
            // List equality is ordered, so load has to return the instances in that same order;
            // the type serves as the failure message.
            assertEquals(type, list(instances), load(type));
            for (int j = 0; j < instances.length; j++) {
                assertEquals(instances[j], ((String[]) cases[i][3])[j],
                    attribute(type, instances[j], (String) cases[i][2]));
            }
        }
        // A submodule's counter, and the aggregate of a web application's servlets.
        assertEquals("10", attribute("WebSphereAS_EJB_10", p + "beanModule.Increment", "methodRt_count"));
        // 75 is the servlets submodule line's own value for examples, not snoop's 50.
        assertEquals("75", attribute("WebSphereAS_WebApplication_10", p + "webAppModule.examples", "totalRequests"));
        // Asking for "Name" returns the instance name itself.
        assertEquals(p + "beanModule.Hello", attribute("WebSphereAS_EJB_10", p + "beanModule.Hello", "Name"));
    }

    @Test
    public void applicationServerClusterCountersMapToTheirModules() throws Exception {
        String type = "WebSphereAS_ApplicationServer_10";
        // Each cluster prefix selects a module: DB_ connectionPoolModule, BM_ beanModule, TP_
        // threadPoolModule, WA_ webAppModule. The value comes from the module's own line, not an
        // instance's.
        assertEquals("30", attribute(type, SERVER, "DB_numCreates"));
        // poolSize is a statistic 2|10, so its mean is 10 / 2 = 5.0, printed as a double.
        assertEquals("5.0", attribute(type, SERVER, "DB_poolSize_mean"));
        assertEquals("50", attribute(type, SERVER, "BM_creates"));
        assertEquals("9", attribute(type, SERVER, "TP_activeThreads"));
        assertEquals("3", attribute(type, SERVER, "WA_numLoadedServlets"));
    }

    @Test
    public void valueTypes() throws Exception {
        String type = "WebSphereAS_Transaction_10";
        String tm = SERVER + "/Transaction Manager";
        // The mean is total over count, 100 / 4 = 25.0. A bare statistic name also answers the
        // mean, and the unrecognised suffix _max answers the count, 4.
        assertEquals("25.0", attribute(type, tm, "globalTranDuration_mean"));
        assertEquals("100", attribute(type, tm, "globalTranDuration_total"));
        assertEquals("4", attribute(type, tm, "globalTranDuration_count"));
        assertEquals("25.0", attribute(type, tm, "globalTranDuration"));
        assertEquals("4", attribute(type, tm, "globalTranDuration_max"));
        // A load and a counter answer their value whatever the suffix; an unknown type is not read.
        assertEquals("2", attribute(type, tm, "activeGlobals_mean"));
        assertEquals("42", attribute(type, tm, "globalBegun_total"));
        // The state file gives oddValue the type "double", which WasPerfData maps to -1.
        assertEquals("-1", attribute(type, tm, "oddValue"));
        // A thread pool answers a statistic's count.
        assertEquals("3", attribute("WebSphereAS_ThreadPool_10",
            "/weil/Default Server/threadPoolModule/ORB.thread.pool", "poolSize_mean"));
    }

    @Test
    public void aRefreshReadsEveryRequestedModuleAfresh() throws Exception {
        String[][] reads = {
            { "WebSphereAS_Transaction_10", SERVER + "/Transaction Manager", "globalBegun" },
            { "WebSphereAS_ServletSession_10", SERVER + "/Servlet Session Manager", "liveSessions" },
        };
        File state = new File(installPath, "state.txt");
        try {
            for (int i = 0; i < 10; i++) {
                // Each round writes the round number into both counters, so a value cached from an
                // earlier round would fail the assertion.
                write(state, STATE.replace("globalBegun|long|42", "globalBegun|long|" + i)
                    .replace("liveSessions|load|15", "liveSessions|load|" + i));
                // Let the cached values go stale, then read both modules, each first in turn.
                Thread.sleep(10);
                for (int j = 0; j < reads.length; j++) {
                    // (i + j) % 2 swaps the order each round: round 0 reads Transaction then
                    // Session, round 1 Session then Transaction. This checks that refreshing one
                    // module leaves neither stale.
                    String[] read = reads[(i + j) % 2];
                    assertEquals(read[2], "" + i, attribute(read[0], read[1], read[2]));
                }
            }
        } finally {
            // Restores 42 and 15 for the tests that run afterwards, and waits so no cached round
            // value survives.
            write(state, STATE);
            Thread.sleep(10);
        }
    }

    @Test
    public void unknownMalformedAndUnreachableCountersGiveMinusOne() throws Exception {
        // A member the module lacks gives -1.
        assertEquals("-1", attribute("WebSphereAS_Transaction_10", SERVER + "/Transaction Manager", "noSuchCounter"));
        // Without "_" after the cluster prefix, the name maps to no module and gives -1.
        assertEquals("-1", attribute("WebSphereAS_ApplicationServer_10", SERVER, "DBnumCreates"));
        File state = new File(installPath, "state.txt");
        // assertTrue confirms the file existed, so the read below really meets missing data.
        assertTrue(state.delete());
        try {
            // Cached values stand for half the interval between two requests: let that pass.
            Thread.sleep(10);
            assertEquals("-1", attribute("WebSphereAS_Transaction_10", SERVER + "/Transaction Manager", "globalBegun"));
        } finally {
            write(state, STATE);
        }
        // After the file is restored, the same GetMetrics reads 42 again without being initialized
        // again.
        assertEquals("42", attribute("WebSphereAS_Transaction_10", SERVER + "/Transaction Manager", "globalBegun"));
    }

    @Test
    public void version35DropsTheFirstEjb() throws Exception {
        // The property is JVM-wide, so it is reset in finally. With 3.5, Increment, the first of
        // the two EJBs, is left out.
        System.setProperty("wasver", "3.5");
        try {
            assertEquals(list(new String[] { "/weil/Default Server/beanModule.Hello" }), load("WebSphereAS_EJB_10"));
        } finally {
            System.setProperty("wasver", "4.0");
        }
    }

    @Test
    public void applicationServerIsListedOnlyWhenTheAdminServerListsIt() throws Exception {
        assertEquals(Collections.singletonList(SERVER), load("WebSphereAS_ApplicationServer_10"));
        // Initializing the same object again for a server the state file does not list leaves load
        // with no instances.
        metrics.initialize(new BaseIlt(), "test", parameters("900", "Missing Server", "4.0", "Linux"), true);
        assertEquals(Collections.emptyList(), load("WebSphereAS_ApplicationServer_10"));
    }

    @Test
    public void appServStatusIsTheServersStatus() throws Exception {
        String type = "WebSphereAS_ApplicationServer_10";
        // Statuses come from the appserver lines: Default Server 1, Backup Server 3, and a name
        // missing from the list gives an empty string.
        assertEquals("1", attribute(type, SERVER, "AppServStatus"));
        assertEquals("3", attribute(type, "/Node:weil/ApplicationServer:Backup Server", "AppServStatus"));
        assertEquals("", attribute(type, "/Node:weil/ApplicationServer:Missing Server", "AppServStatus"));
    }

    @Test
    public void aLostConnectionGivesAdminStatusFiveAndNoServerOrStatus() throws Exception {
        String type = "WebSphereAS_AdminServer_10";
        String admin = SERVER + "/WebSphereAS_AdminServer_10";
        assertEquals("1", attribute(type, admin, "AdminStatus"));
        assertEquals("1", attribute("WebSphereAS_ApplicationServer_10", SERVER, "AppServStatus"));
        // Port 901 does not match the admin line's 900, so the connection fails, and AdminStatus
        // becomes 5.
        metrics.initialize(new BaseIlt(), "test", parameters("901", "Default Server", "4.0", "Linux"), true);
        assertEquals("5", attribute(type, admin, "AdminStatus"));
        // Not the answers of the admin server reached before.
        assertEquals("", attribute("WebSphereAS_ApplicationServer_10", SERVER, "AppServStatus"));
        // The emptied answers show that the earlier connection is not reused after the failed
        // initialize.
        assertEquals(Collections.emptyList(), load("WebSphereAS_ApplicationServer_10"));
    }

    @Test
    public void aPortThatIsNotANumberGivesNoStatus() throws Exception {
        // A port that is not a number gives empty strings for both statuses.
        metrics.initialize(new BaseIlt(), "test", parameters("x900", "Default Server", "4.0", "Linux"), true);
        assertEquals("", attribute("WebSphereAS_ApplicationServer_10", SERVER, "AppServStatus"));
        assertEquals("", attribute("WebSphereAS_AdminServer_10", SERVER + "/WebSphereAS_AdminServer_10", "AdminStatus"));
    }

    @Test
    public void dataTesterPrintsTheTransactionCount() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured for DataTester and restored in finally, so later tests still
        // print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            DataTester.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The whole printed text is the failure message, so a mismatch shows what was printed.
        assertTrue(printed.toString(), printed.toString().contains("Instance: " + SERVER + "/Transaction Manager"));
        assertTrue(printed.toString(), printed.toString().contains("Result: 4"));
    }

    /**
     * The engine's run in a JVM of its own, where GetMetrics comes through the engine's
     * DynClassLoader and initialize extends it: the install path's folders and ITMWAS_EFIX, the
     * 3.5 jar list, or the OS400 root.
     */
    @Test
    public void theEngineLoadsGetMetricsAndInitializeExtendsItsClassPath() throws Exception {
        // The folder passed as ITMWAS_EFIX has to appear on the class path that the trace reports.
        File efix = folder.newFolder("efix");
        String[] out = engine(parameters("900", "Default Server", "4.0", "Linux"), "-DITMWAS_EFIX=" + efix,
            "WebSphereAS_AdminServer_10", "AdminStatus");
        // Standard output lists the instance, then each requested attribute indented as "name =
        // value".
        assertEquals(SERVER + "/WebSphereAS_AdminServer_10\n    AdminStatus = 1\n", out[0]);
        // -Dtrace=true sends the trace to standard error, which is where the GetEnumeration call
        // and the class path line appear.
        assertTrue(out[1], out[1].contains(GetEnumeration.class.getName() + " getEnumeration"));
        String classpath = line(out[1], "initialize Classpath:");
        assertTrue(classpath, classpath.contains(installPath + "/lib"));
        assertTrue(classpath, classpath.contains(installPath + "/java/jre/lib"));
        assertTrue(classpath, classpath.contains(efix.getPath()));

        out = engine(parameters("900", "Default Server", "3.5", "Linux"), "-Dwasver=3.5", "WebSphereAS_AdminServer_10");
        // With 3.5, jacl.jar from the install path's lib folder joins the class path.
        assertTrue(out[1], line(out[1], "initialize Classpath:").contains(installPath + "/lib/jacl.jar"));

        out = engine(parameters("900", "Default Server", "4.0", "OS400"), "-Dwasver=4.0", "WebSphereAS_AdminServer_10");
        // On OS400 the class path uses the fixed system root rather than the install path.
        assertTrue(out[1], line(out[1], "initialize Classpath:").contains("/qibm/ProdData/WebASAdv4/lib"));
    }

    private static ParameterSet parameters(String port, String appServer, String version, String os) {
        // The node and full host name are both "weil"; the install path also serves as the data
        // directory, and the security properties are left empty.
        ParameterSet parms = new ParameterSet();
        parms.setProperty(GetMetrics.NODE_NAME_CONTEXT, "weil");
        parms.setProperty(GetMetrics.FULL_HOST_NAME_CONTEXT, "weil");
        parms.setProperty(GetMetrics.PORT_NUMBER_CONTEXT, port);
        parms.setProperty(GetMetrics.WEBSPHERE_VERSION_CONTEXT, version);
        parms.setProperty(GetMetrics.WEBSPHERE_INSTALL_PATH_CONTEXT, installPath.getPath());
        parms.setProperty(GetMetrics.OPERATING_SYSTEM_CONTEXT, os);
        parms.setProperty(GetMetrics.APPLICATION_SERVER_NAME_CONTEXT, appServer);
        parms.setProperty(GetMetrics.WAS_SECURITY_PROPS_CONTEXT, "");
        parms.setProperty(GetMetrics.LCF_DATDIR_CONTEXT, installPath.getPath());
        return parms;
    }

    private List load(String classType) {
        // Collections.list copies the enumeration into an ArrayList, so it compares by order and
        // content with the expected lists.
        return Collections.list(metrics.load(new BaseIlt(), null, classType));
    }

    private String attribute(String classType, String instance, String attribute) {
        return metrics.getAttribute(classType, instance, attribute);
    }

    /**
     * Builds an ArrayList, so List.equals compares it element by element with load's result.
     */
    private static List list(String[] items) {
        List list = new ArrayList();
        Collections.addAll(list, items);
        return list;
    }

    private static void write(File file, String text) throws Exception {
        // Replaces the whole file on each call, which lets the refresh tests swap values in and
        // out.
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    private static String line(String text, String start) {
        for (String line : text.split("\n")) {
            if (line.contains(start)) {
                return line;
            }
        }
        // An empty result makes the caller's contains check fail with its own message instead of a
        // NullPointerException.
        return "";
    }

    /** Runs the engine with -Dtrace=true and the given JVM option; its standard output and error. */
    private static String[] engine(ParameterSet parms, String option, String... args) throws Exception {
        File parmsFile = folder.newFile();
        FileOutputStream parmsOut = new FileOutputStream(parmsFile);
        // The parameters are saved as a properties file, and its path is passed to the engine as
        // an argument.
        parms.store(parmsOut, null);
        parmsOut.close();
        List command = new ArrayList();
        // The class path holds only the code source of DataCollectorInterface; GetMetrics's own
        // location is passed as an argument so the engine's loader loads it.
        Collections.addAll(command, new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            new File(DataCollectorInterface.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
            "-Dwasver=4.0", "-Dtrace=true", option, "com.ibm.tivoli.monitoring.shared.Engine",
            new File(GetMetrics.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
            GetMetrics.class.getName(), parmsFile.getPath());
        Collections.addAll(command, args);
        File err = folder.newFile();
        // Standard error goes to a file, so an undrained error pipe cannot block the child while
        // standard output is read to its end.
        Process process = new ProcessBuilder(command).redirectError(err).start();
        String out = read(process.getInputStream());
        // A nonzero exit fails the test before either output is checked.
        assertEquals(0, process.waitFor());
        return new String[] { out, read(new FileInputStream(err)) };
    }

    private static String read(InputStream in) {
        // With \A as the delimiter, the whole stream is one token; an empty stream has no token
        // and gives "".
        Scanner scanner = new Scanner(in).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
