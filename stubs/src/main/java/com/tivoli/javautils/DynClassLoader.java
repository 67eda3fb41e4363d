// Stand-in for the monitoring engine: the class loader it loads a collector with.
package com.tivoli.javautils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class DynClassLoader extends URLClassLoader {
    public DynClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /** Adds a folder or jar to the places this loader looks in. */
    public void addClassPath(String path) throws MalformedURLException {
        addURL(new File(path).toURI().toURL());
    }

    /** This loader's entries, separated by the path separator. */
    public String getClasspath() {
        StringBuffer classpath = new StringBuffer();
        URL[] urls = getURLs();
        for (int i = 0; i < urls.length; i++) {
            if (i > 0) {
                classpath.append(File.pathSeparator);
            }
            classpath.append(urls[i].getPath());
        }
        return classpath.toString();
    }
}
