// Stand-in for the monitoring engine's logging toolkit: the logger the engine hands a collector.
package com.ibm.log;

import java.util.Arrays;

/**
 * Writes each call at or above its level as one line on standard error: the level, the class,
 * the method, then the text, arguments or exception.
 */
public class PDLogger {
    private final Level level;

    public PDLogger(Level level) {
        this.level = level;
    }

    public boolean isLoggable(Level l) {
        return l.isGE(level);
    }

    public void entry(Level l, String className, String methodName, Object[] args) {
        write(l, className, methodName, "entry " + Arrays.deepToString(args));
    }

    public void exit(Level l, String className, String methodName, Object result) {
        if (result instanceof Object[]) {
            result = Arrays.deepToString((Object[]) result);
        }
        write(l, className, methodName, "exit " + result);
    }

    public void text(Level l, String className, String methodName, String text) {
        write(l, className, methodName, text);
    }

    public void text(Level l, String className, String methodName, String text, Object arg) {
        write(l, className, methodName, text + " " + arg);
    }

    public void exception(Level l, String className, String methodName, Throwable t) {
        write(l, className, methodName, "exception " + t);
    }

    private void write(Level l, String className, String methodName, String text) {
        if (isLoggable(l)) {
            System.err.println(l + " " + className + " " + methodName + " " + text);
        }
    }
}
