// Stand-in for the monitoring engine: one short run that loads a data collector, lists the
// instances of a class type and reads an attribute of each.
package com.ibm.tivoli.monitoring.shared;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.tivoli.dmunix.ep.touchpoint.base.ParameterSet;
import com.tivoli.javautils.DynClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * Usage: Engine collectorFolderOrJar collectorClass parametersFile classType [attribute]. The
 * collector is loaded through a DynClassLoader over its folder or jar, whose parent is the
 * engine's own class loader. With -Dtrace=true the collector's logger writes DEBUG_MID.
 */
public class Engine {
    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("Usage: Engine collectorFolderOrJar collectorClass parametersFile classType [attribute]");
            System.exit(2);
        }
        DynClassLoader loader = new DynClassLoader(new URL[] { new File(args[0]).toURI().toURL() },
            Engine.class.getClassLoader());
        DataCollectorInterface collector =
            (DataCollectorInterface) loader.loadClass(args[1]).newInstance();

        ParameterSet parms = new ParameterSet();
        FileInputStream in = new FileInputStream(args[2]);
        parms.load(in);
        in.close();

        PDLogger logger = new PDLogger(Boolean.getBoolean("trace") ? Level.DEBUG_MID : Level.ERROR);
        collector.setTraceLogger(logger);
        collector.setMessageLogger(logger);
        collector.initialize(new BaseIlt(), args[3], parms, true);

        Enumeration instances = collector.load(new BaseIlt(), parms, args[3]);
        while (instances.hasMoreElements()) {
            String instance = (String) instances.nextElement();
            System.out.println(instance);
            if (args.length > 4) {
                System.out.println("    " + args[4] + " = " + collector.getAttribute(args[3], instance, args[4]));
            }
        }
    }
}
