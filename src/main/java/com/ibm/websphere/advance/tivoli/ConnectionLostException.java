package com.ibm.websphere.advance.tivoli;

/**
 * Thrown when the connection to the Administration Server is lost or can't be made.
 */
public class ConnectionLostException extends Exception {
    public ConnectionLostException(String message) {
        super(message);
    }

    public ConnectionLostException(String message, Throwable cause) {
        super(message, cause);
    }
}
