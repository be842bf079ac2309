/*
 * Tests the session transport against the console's own crypto. Messages built with ConsoleSide
 * are fed in through the queue, and what the client sends is captured by Listener and opened with
 * the same keys. The tests cover parsing and acknowledging a console status, the start-channel
 * request's bytes, marking a bad signature, and sequence numbers given at send time. The last test
 * checks that a running heartbeat leaves a response that another caller is waiting for.
 */
package com.brilerel.XboxOneController.remote.messaging.session;

import com.brilerel.XboxOneController.remote.ConsoleSide;
import com.brilerel.XboxOneController.remote.XboxClient;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.messaging.MessageTransport;
import com.brilerel.XboxOneController.remote.messaging.session.messages.ConsoleStatus;
import com.brilerel.XboxOneController.remote.messaging.session.messages.LocalJoinMessage;
import com.brilerel.XboxOneController.remote.messaging.session.messages.StartChannelRequestMessage;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.brilerel.XboxOneController.remote.ConsoleSide.concat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SessionMessagesTest {

    @Test
    public void consoleStatusIsReadAndAcknowledged() throws Exception {
        ConsoleSide console = new ConsoleSide();
        CryptoContext crypto = new CryptoContext(console.certificate);
        byte[] keys = console.keys(crypto.getPublicKey());
        ConsoleSide.Listener listener = new ConsoleSide.Listener();
        LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        SessionMessageTransport transport = new SessionMessageTransport(new MessageTransport(listener), new SessionInfo(7), crypto, queue);

        // OS 10.0.19041, locale en-US, two active titles: Home (focused) and a game
        byte[] title = Convertor.hexStringToByteArray("00000001" + "8000" + new String(new char[64]).replace('\0', '0'));
        // Four 32-bit fields, of which 0x0a = 10 and 0x4a61 = 19041; then the locale, a title
        // count of 2 and two title entries. Each entry is a 4-byte id, flags 0x8000, 32 zero bytes
        // and its name.
        byte[] status = concat(Convertor.hexStringToByteArray("00000000" + "0000000a" + "00000000" + "00004a61"), ConsoleSide.sgString("en-US"),
                new byte[]{0, 2}, title, ConsoleSide.sgString("Home"), title, ConsoleSide.sgString("Game"));
        // Type 0x1E with an ack flag, core channel 0, sequence 3, participant 7.
        queue.add(ConsoleSide.sessionMessage(keys, 0x1E, true, 0, 3, 7, status));
        // The transport hands out the queued bytes; SessionFragmentMessage checks the signature
        // and decrypts them.
        SessionFragmentMessage received = new SessionFragmentMessage(crypto, transport.getMessageFromQueue());
        assertFalse(received.invalidSignature);
        ConsoleStatus consoleStatus = new ConsoleStatus();
        consoleStatus.deserialize(received.getFragment());
        assertEquals("en-US", consoleStatus.configuration.locale.getValue());
        assertEquals(19041, Convertor.byteArrayToInt32(consoleStatus.configuration.buildNumber));
        assertEquals("Home", consoleStatus.activeTitles.get(0).aumId.getValue());
        assertTrue(consoleStatus.activeTitles.get(0).hasFocus);
        assertEquals("Game", consoleStatus.activeTitles.get(1).aumId.getValue());

        // the client acknowledges sequence 3 on the core channel, from participant 7
        byte[] ack = ConsoleSide.openSessionMessage(keys, listener.sent.poll(5, TimeUnit.SECONDS));
        // The header holds length 0x10 = 16, the client's first sequence 1, target 0, source 7,
        // and flags 0x8001 (version 2, no ack, type 1) on channel 0.
        assertEquals("d00d" + "0010" + "00000001" + "00000000" + "00000007" + "8001" + "0000000000000000",
                Convertor.bytesToHex(Arrays.copyOf(ack, 26)));
        // Four 32-bit values (3, 1, 3, 0), which tie the ack to the console's sequence 3.
        assertEquals("00000003" + "00000001" + "00000003" + "00000000", Convertor.bytesToHex(Arrays.copyOfRange(ack, 26, ack.length)));
        listener.stop();
    }

    @Test
    public void startChannelRequestNamesTheServiceByItsGuid() {
        // A 4-byte 1, a 4-byte 0, the service's 16-byte GUID and a final 4-byte 0.
        assertEquals("00000001" + "00000000" + "fa20b8ca66fb46e0adb60b978a59d35f" + "00000000",
                Convertor.bytesToHex(new StartChannelRequestMessage(1, ServiceType.SYSTEM_INPUT, 0).serialize()));
    }

    @Test
    public void messageWithBadSignatureIsMarked() throws Exception {
        ConsoleSide console = new ConsoleSide();
        CryptoContext crypto = new CryptoContext(console.certificate);
        byte[] message = ConsoleSide.sessionMessage(console.keys(crypto.getPublicKey()), 0x1C, false, 1, 1, 7, ConsoleSide.sgString("{}"));
        // Byte 10 lies in the participant field (bytes 8 to 11), which the HMAC covers; only the
        // flag is expected, not an exception.
        message[10] ^= 1;
        assertTrue(new SessionFragmentMessage(crypto, message).invalidSignature);
    }

    @Test
    public void sendsPreparedTogetherEachGoOutUnderTheirOwnSequenceNumber() throws Exception {
        ConsoleSide.Listener listener = new ConsoleSide.Listener();
        SessionMessageTransport transport = new SessionMessageTransport(new MessageTransport(listener), new SessionInfo(7),
                new CryptoContext(new ConsoleSide().certificate), new LinkedBlockingQueue<>());
        // Both messages are prepared before either goes out; the numbers 1 and 2 must follow the
        // order of the calls.
        Callable<Boolean> first = transport.sendAsync(localJoin());
        Callable<Boolean> second = transport.sendAsync(localJoin());
        first.call();
        second.call();
        // the session header's sequence number follows its type and payload length
        assertEquals("00000001", Convertor.bytesToHex(Arrays.copyOfRange(listener.sent.poll(), 4, 8)));
        assertEquals("00000002", Convertor.bytesToHex(Arrays.copyOfRange(listener.sent.poll(), 4, 8)));
        listener.stop();
    }

    @Test
    public void theHeartbeatLeavesAnAwaitedResponseToItsCaller() throws Exception {
        ConsoleSide console = new ConsoleSide();
        CryptoContext crypto = new CryptoContext(console.certificate);
        CountDownLatch requestOnTheWire = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean firstSend = new AtomicBoolean(true);
        // the request stays on the wire until the test lets it go; the heartbeat's messages go out at once
        ConsoleSide.Listener listener = new ConsoleSide.Listener() {
            @Override
            public Callable<Boolean> send(byte[] message) {
                boolean request = firstSend.getAndSet(false);
                return () -> {
                    if (request) {
                        requestOnTheWire.countDown();
                        release.await();
                    }
                    return sent.add(message);
                };
            }
        };
        LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        SessionMessageTransport transport = new SessionMessageTransport(new MessageTransport(listener), new SessionInfo(7), crypto, queue);
        StartChannelRequestMessage request = new StartChannelRequestMessage(1, ServiceType.SYSTEM_INPUT, 0);
        request.getHeader().setChannelIdBytes(XboxClient.CORE_CHANNEL);
        // Run on its own thread because the call blocks until a START_CHANNEL_RESPONSE arrives.
        Future<byte[]> answer = Executors.newSingleThreadExecutor().submit(transport.sendAsync(request, SessionMessageType.START_CHANNEL_RESPONSE));
        // Makes sure the request is held on the wire before the response is queued and the
        // heartbeat starts.
        assertTrue(requestOnTheWire.await(5, TimeUnit.SECONDS));

        // the console answers at once, while a heartbeat goes out
        byte[] response = ConsoleSide.sessionMessage(console.keys(crypto.getPublicKey()), 0x27, false, 0, 1, 7,
                Convertor.hexStringToByteArray("00000001" + "0000000000000003" + "00000000"));
        queue.add(response);
        transport.startHeartbeat();
        assertNotNull("no heartbeat", listener.sent.poll(5, TimeUnit.SECONDS));
        // Gives the heartbeat time to run with the response already queued before the request's
        // caller resumes.
        Thread.sleep(300);
        release.countDown();

        // The caller must get exactly the bytes that were queued.
        assertArrayEquals(response, answer.get(5, TimeUnit.SECONDS));
        transport.stop();
        listener.stop();
    }

    private static LocalJoinMessage localJoin() {
        LocalJoinMessage message = new LocalJoinMessage();
        // Every message on the core channel; the sequence test reads only the headers.
        message.getHeader().setChannelIdBytes(XboxClient.CORE_CHANNEL);
        return message;
    }
}
