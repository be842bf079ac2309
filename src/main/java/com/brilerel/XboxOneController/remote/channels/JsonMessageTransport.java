package com.brilerel.XboxOneController.remote.channels;

import com.brilerel.XboxOneController.remote.channels.broadcast.messages.GamestreamStartMessage;
import com.brilerel.XboxOneController.remote.common.IMessageTransport;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;
import com.brilerel.XboxOneController.remote.messaging.session.messages.JsonMessage;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Transport for Json messages.
 */
public class JsonMessageTransport implements IMessageTransport {

    private final static Logger Log = Logger.getLogger(JsonMessageTransport.class.getName());
    private ChannelMessageTransport baseTransport;

    public JsonMessageTransport (ChannelMessageTransport baseTransport) {
        this.baseTransport = baseTransport;
    }

    /**
     * Sends message to Xbox and gets response
     * @param message The message object to serialize and send
     * @param type The SessionMessageType of the json message
     * @return Response from Xbox
     */
    public Callable<byte[]> sendAsync(GamestreamStartMessage message, SessionMessageType type) {

        // Convert the message object to Json
        JsonMessage jsonMessage = new JsonMessage();
        jsonMessage.setJsonString(message);

        final byte[] responseData = sendAndGetResponse(type, jsonMessage);

        return new Callable<byte[]>() {
            @Override
            public byte[] call () {
                return responseData;
            }
        };
    }

    /*
        Sends a message to the Xbox device and waits for a response
     */
    private byte[] sendAndGetResponse (SessionMessageType type, JsonMessage jsonMessage) {
        Future<byte[]> responseFuture;
        // Submits to the executor shared with the session transport and waits on the calling
        // thread for the reply.
        responseFuture = getExecutor().submit(this.baseTransport.sendAsync(jsonMessage, type));

        byte[] responseData = null;
        try {
            responseData = responseFuture.get();
        } catch (InterruptedException |
                ExecutionException e) {
            // On interruption or failure the error is only printed and null is returned, so
            // callers must handle a null reply.
            e.printStackTrace();
        }

        return responseData;
    }

    public ExecutorService getExecutor () {
        // This is the executor of the underlying session transport, shared by every channel built
        // on it.
        return this.baseTransport.getTransport().getTransport().getExecutor();
    }
}
