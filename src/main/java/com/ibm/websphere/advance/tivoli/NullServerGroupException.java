package com.ibm.websphere.advance.tivoli;

/**
 * Thrown when the PMI tree holds no server collections.
 */
public class NullServerGroupException extends Exception {
    public NullServerGroupException(String message) {
        super(message);
    }
}
