package com.brilerel.XboxOneController.remote.common;

import java.util.concurrent.Callable;

/**
 * Common type of the transports; those that send raw bytes override sendAsync.
 */
public interface IMessageTransport {
    default Callable<Boolean> sendAsync(byte[] message) {
        throw new UnsupportedOperationException("This transport does not send raw bytes");
    }
}
