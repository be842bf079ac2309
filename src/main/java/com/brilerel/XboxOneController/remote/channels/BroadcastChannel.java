/*
 * Starts a gamestream session on one channel. The channel transport is wrapped in a JSON
 * transport, a start message built from the caller's configuration is sent, and the call blocks
 * until the reply arrives. The reply is read as a session fragment using the session crypto, and
 * its JSON is parsed into an initializing state. A session is built from the reply's session id
 * and ports and stored in a field, which getGamestreamSession reads and which stays null until a
 * start succeeds.
 */
package com.brilerel.XboxOneController.remote.channels;

import com.brilerel.XboxOneController.remote.channels.broadcast.messages.GamestreamStartMessage;
import com.brilerel.XboxOneController.remote.channels.broadcast.messages.GamestreamStateInitializingMessage;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.GamestreamConfiguration;
import com.brilerel.XboxOneController.remote.common.GamestreamSession;
import com.brilerel.XboxOneController.remote.messaging.session.SessionFragmentMessage;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;
import com.brilerel.XboxOneController.remote.messaging.session.messages.JsonMessage;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Channel for handling Gamestream sessions
 */
public class BroadcastChannel {

    private static final Logger Log = Logger.getLogger(BroadcastChannel.class.getName());
    private ChannelMessageTransport baseTransport;
    private JsonMessageTransport transport;
    private GamestreamSession gamestreamSession;

    public BroadcastChannel (ChannelMessageTransport baseTransport) {

        this.baseTransport = baseTransport;
        // The JSON transport sends through this same channel transport, so its messages get this
        // channel's id in their header.
        this.transport = new JsonMessageTransport(this.baseTransport);
    }

    public Callable<GamestreamSession> startGamestreamAsync (GamestreamConfiguration gamestreamConfig) {

        // Prepare the Gamestream start message
        GamestreamStartMessage gamestreamStartMessage = new GamestreamStartMessage(gamestreamConfig, false);
        // Get the response
        byte[] responseData = sendAndGetResponse(gamestreamStartMessage);

        // Make a message out of the response
        SessionFragmentMessage fragmentMessage = new SessionFragmentMessage(this.baseTransport.getTransport().getCrypto(), responseData);
        // Make a JsonMessage out of the fragment message
        JsonMessage jsonMessage = new JsonMessage(fragmentMessage.getFragment());

        GamestreamStateInitializingMessage gamestreamState = null;
        try {
            // A parse failure is rethrown as an IllegalStateException, so callers only have to
            // handle one unchecked failure type.
            gamestreamState = Convertor.objectMapper.readValue(jsonMessage.getJsonString().getValue(), GamestreamStateInitializingMessage.class);
        } catch (IOException e) {
            throw new IllegalStateException("xbx - Unreadable gamestream state", e);
        }
        // Each successful start replaces any earlier session stored in this field.
        this.gamestreamSession = new GamestreamSession(gamestreamState.getSessionId(), gamestreamConfig, gamestreamState.getTcpPort(), gamestreamState.getUdpPort());
        // The Callable reads the field when it is called, not when it is created, so a later start
        // changes what an earlier Callable returns.
        return new Callable<GamestreamSession>() {
            @Override
            public GamestreamSession call() throws Exception {
                return gamestreamSession;
            }
        };
    }

    /**
     * Submits the JSON transport's send task to the shared executor and then blocks on get() until
     * the response bytes arrive.
     */
    private byte[] sendAndGetResponse (GamestreamStartMessage gamestreamStartMessage) {

        byte[] response = null;

        Future<byte[]> responseFuture;

        responseFuture = this.transport.getExecutor().submit(this.transport.sendAsync(gamestreamStartMessage, SessionMessageType.JSON));
        try {
            response = responseFuture.get();
        } catch (InterruptedException |
                ExecutionException e) {
            if (e instanceof InterruptedException) {
                // The interrupt flag is restored before wrapping, so code further up the stack can
                // still see the interruption.
                Thread.currentThread().interrupt();
            }
            throw new IllegalStateException("xbx - Gamestream start failed", e);
        }

        return response;
    }

    /**
     * Returns null until startGamestreamAsync has finished at least once.
     */
    public GamestreamSession getGamestreamSession () {
        return gamestreamSession;
    }
}
