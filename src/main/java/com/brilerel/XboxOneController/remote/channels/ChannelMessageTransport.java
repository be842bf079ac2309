/*
 * Binds a channel id to a session transport. Before each message is passed to the session
 * transport, its header channel id is overwritten with this channel's id, and the Callable
 * returned by the session transport is handed back. The id and the transport are also exposed, so
 * channels can reach the crypto and the executor beneath it.
 */
package com.brilerel.XboxOneController.remote.channels;

import com.brilerel.XboxOneController.remote.common.IMessageTransport;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageBase;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageTransport;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;

import java.util.concurrent.Callable;

/**
 * Transport used for sending messages contained inner channels (once
 *         a channel is created)
 */
public class ChannelMessageTransport implements IMessageTransport {

    private byte[] channelId;
    private SessionMessageTransport transport;

    public ChannelMessageTransport(byte[] channelId, SessionMessageTransport transport) {

        this.channelId = channelId;
        this.transport = transport;
    }

    public Callable<byte[]> sendAsync (SessionMessageBase message, SessionMessageType type) {
        // This changes the caller's message object, so a message reused on another channel keeps
        // whichever id was set last.
        message.getHeader().setChannelIdBytes(this.channelId);
        return this.transport.sendAsync(message, type);
    }

    public byte[] getChannelId () {
        return channelId;
    }

    public SessionMessageTransport getTransport () {
        return transport;
    }
}
