package com.ibm.websphere.advance.tivoli;

/**
 * Thrown when the wscp interface is asked for an application server it can't answer for.
 */
public class WscpUsageException extends Exception {
    public WscpUsageException(String message) {
        super(message);
    }
}
