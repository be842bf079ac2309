/*
 * Checked exception thrown when a nano queue wait or TCP listen loop fails.
 */
package com.brilerel.XboxOneController.remote.nano.exception;

public class NanoException extends Exception {
    public NanoException(String message) {
        super(message);
    }
}
