package com.seltalia.library.net.neterror;

/**
 * A failed request as the observers see it: the message of what went wrong, with the original
 * error as its cause.
 */
public class Throwable extends Exception {

    /**
     * getMessage() returns the cause's message, and the cause stays reachable through getCause().
     * A null cause throws here.
     */
    public Throwable(java.lang.Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
