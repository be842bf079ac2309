/*
 * A thin adapter that hands outgoing message bytes to a MessageListener, either with a callback
 * for the reply or as a Callable the caller runs. It also exposes the listener's executor for
 * scheduling that work.
 */
package com.brilerel.XboxOneController.remote.messaging;

import com.brilerel.XboxOneController.remote.MessageListener;
import com.brilerel.XboxOneController.remote.common.IMessageTransport;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class MessageTransport implements IMessageTransport {

    private MessageListener mListener;

    public MessageTransport(MessageListener listener) {
        this.mListener = listener;
    }

    public void sendAsync(byte[] message, MessageTransportCallback callback) {
        mListener.send(message, callback);
    }

    public Callable<Boolean> sendAsync(byte[] message) {
        return mListener.send(message);
    }

    public MessageListener getListener() {
        return this.mListener;
    }

    public ExecutorService getExecutor() {
        return mListener.getExecutor();
    }

}
