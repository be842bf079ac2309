/*
 * Checks what the input and broadcast channels put on the wire. A ChannelMessageTransport sits
 * over a session transport whose output Listener captures and whose input comes from queue. The
 * console side derives keys from the client's own public key, so every captured message can be
 * opened to its header and plain payload.
 */
package com.brilerel.XboxOneController.remote.channels;

import com.brilerel.XboxOneController.remote.ConsoleSide;
import com.brilerel.XboxOneController.remote.XboxClient;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.GamestreamConfiguration;
import com.brilerel.XboxOneController.remote.common.GamestreamSession;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.enums.GamepadButtons;
import com.brilerel.XboxOneController.remote.messaging.MessageTransport;
import com.brilerel.XboxOneController.remote.messaging.session.SessionInfo;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageTransport;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ChannelsTest {
    /**
     * Channel id 0x2A (42), which appears as the last byte of each header's 8-byte channel field.
     */
    private static final byte[] CHANNEL = {0, 0, 0, 0, 0, 0, 0, 0x2A};

    private byte[] keys;
    private ConsoleSide.Listener listener;
    /**
     * Bytes put here are read by the session transport as console messages; a reply must be queued
     * before the call that awaits it.
     */
    private LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private ChannelMessageTransport channel;

    @Before
    public void setUp() throws Exception {
        ConsoleSide console = new ConsoleSide();
        CryptoContext crypto = new CryptoContext(console.certificate);
        // Both sides run ECDH with the client's public key and the console key, so these keys open
        // what the client sends.
        keys = console.keys(crypto.getPublicKey());
        listener = new ConsoleSide.Listener();
        // Participant 7 matches the participant id in the console messages the tests build.
        channel = new ChannelMessageTransport(CHANNEL, new SessionMessageTransport(new MessageTransport(listener), new SessionInfo(7), crypto, queue));
    }

    @After
    public void tearDown() {
        listener.stop();
    }

    private byte[] nextSent() throws Exception {
        // Waits up to 5 s for the next captured message.
        return ConsoleSide.openSessionMessage(keys, listener.sent.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void gamepadCommandGoesOutOnTheInputChannel() throws Exception {
        XboxClient client = new XboxClient();
        // Setting the input channel directly lets the client send without a connection.
        client.inputChannel = new InputChannel(channel);
        client.sendGamepadCommand(GamepadButtons.A);

        byte[] message = nextSent();
        // flags: version 2, gamepad (0xF0A); the input channel's id
        assertEquals("8f0a" + "000000000000002a", Convertor.bytesToHex(Arrays.copyOfRange(message, 16, 26)));
        // timestamp, buttons (A), triggers and thumbsticks at 0.0
        assertEquals(8 + 2 + 24, message.length - 26);
        // Bytes 26 to 34 are the timestamp and are skipped because its value varies; 0x0010 is
        // button A, and 24 zero bytes follow.
        assertEquals("0010" + "000000000000000000000000000000000000000000000000", Convertor.bytesToHex(Arrays.copyOfRange(message, 34, message.length)));
    }

    @Test
    public void gamestreamStartIsSentAndInitializingStateRead() throws Exception {
        String state = "{\"type\":3,\"state\":1,\"sessionId\":\"{14608F3C-1C4A-4F32-9DA6-179CE1001E4A}\",\"tcpPort\":53394,\"udpPort\":49665,\"wireVersion\":6}";
        // A reply with type 0x1C, an ack flag, channel 0x2A, sequence 5 and participant 7, queued
        // before the start request so it is waiting when the channel reads.
        queue.add(ConsoleSide.sessionMessage(keys, 0x1C, true, 0x2A, 5, 7, ConsoleSide.sgString(state)));

        GamestreamSession session = new BroadcastChannel(channel).startGamestreamAsync(GamestreamConfiguration.getStandardConfig()).call();
        assertEquals("{14608F3C-1C4A-4F32-9DA6-179CE1001E4A}", session.getSessionId());
        assertEquals(53394, session.getTcpPort());
        assertEquals(49665, session.getUdpPort());

        byte[] start = nextSent();
        assertEquals("a01c" + "000000000000002a", Convertor.bytesToHex(Arrays.copyOfRange(start, 16, 26)));   // JSON, needs ack
        // Bytes 26 and 27 are the SG string's length and the last byte its terminator, so this
        // range is just the JSON text.
        JsonNode json = Convertor.objectMapper.readTree(Arrays.copyOfRange(start, 28, start.length - 1));
        assertEquals(1, json.get("type").asInt());
        // Defaults to true, so a missing field also fails the assertion.
        assertFalse(json.get("reQueryPreviewStatus").asBoolean(true));
        assertEquals("1280", json.get("configuration").get("videoMaximumWidth").textValue());
        assertEquals("0.99", json.get("configuration").get("audioSyncCompressFactor").textValue());
    }
}
