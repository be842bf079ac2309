package com.brilerel.XboxOneController.remote.messaging.session;

import com.brilerel.XboxOneController.remote.ConsoleSide;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.messaging.MessageTransport;
import com.brilerel.XboxOneController.remote.messaging.session.messages.ConsoleStatus;
import com.brilerel.XboxOneController.remote.messaging.session.messages.StartChannelRequestMessage;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.brilerel.XboxOneController.remote.ConsoleSide.concat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SessionMessagesTest {

    @Test
    public void consoleStatusIsReadAndAcknowledged() throws Exception {
        ConsoleSide console = new ConsoleSide();
        CryptoContext crypto = new CryptoContext(console.certificate);
        byte[] keys = console.keys(crypto.get_publicKey());
        ConsoleSide.Listener listener = new ConsoleSide.Listener();
        LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        SessionMessageTransport transport = new SessionMessageTransport(new MessageTransport(listener), new SessionInfo(7), crypto, queue);

        // OS 10.0.19041, locale en-US, two active titles: Home (focused) and a game
        byte[] title = Convertor.hexStringToByteArray("00000001" + "8000" + new String(new char[64]).replace('\0', '0'));
        byte[] status = concat(Convertor.hexStringToByteArray("00000000" + "0000000a" + "00000000" + "00004a61"), ConsoleSide.sgString("en-US"),
                new byte[]{0, 2}, title, ConsoleSide.sgString("Home"), title, ConsoleSide.sgString("Game"));
        queue.add(ConsoleSide.sessionMessage(keys, 0x1E, true, 0, 3, 7, status));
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
        assertEquals("d00d" + "0010" + "00000001" + "00000000" + "00000007" + "8001" + "0000000000000000",
                Convertor.bytesToHex(Arrays.copyOf(ack, 26)));
        assertEquals("00000003" + "00000001" + "00000003" + "00000000", Convertor.bytesToHex(Arrays.copyOfRange(ack, 26, ack.length)));
        listener.stop();
    }

    @Test
    public void startChannelRequestNamesTheServiceByItsGuid() {
        assertEquals("00000001" + "00000000" + "fa20b8ca66fb46e0adb60b978a59d35f" + "00000000",
                Convertor.bytesToHex(new StartChannelRequestMessage(1, ServiceType.SYSTEM_INPUT, 0).serialize()));
    }

    @Test
    public void messageWithBadSignatureIsMarked() throws Exception {
        ConsoleSide console = new ConsoleSide();
        CryptoContext crypto = new CryptoContext(console.certificate);
        byte[] message = ConsoleSide.sessionMessage(console.keys(crypto.get_publicKey()), 0x1C, false, 1, 1, 7, ConsoleSide.sgString("{}"));
        message[10] ^= 1;
        assertTrue(new SessionFragmentMessage(crypto, message).invalidSignature);
    }
}
