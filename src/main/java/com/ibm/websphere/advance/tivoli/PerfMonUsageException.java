package com.ibm.websphere.advance.tivoli;

/**
 * Thrown when a counter's path can't be made into a PMI descriptor or its module is not found.
 */
public class PerfMonUsageException extends Exception {
    public PerfMonUsageException(String message) {
        super(message);
    }
}
