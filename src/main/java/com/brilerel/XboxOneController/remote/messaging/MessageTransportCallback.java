/*
 * Receives the raw response bytes when an asynchronous send through MessageTransport finishes.
 */
package com.brilerel.XboxOneController.remote.messaging;

public interface MessageTransportCallback {
    void onComplete(byte[] response);
}
