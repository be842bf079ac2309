/*
 * Checks the connect handshake against the console's own crypto. The first test decrypts a client
 * request as the console would, then builds a signed response for the client to parse and breaks
 * it to check rejection. The second test runs ConnectDeviceService with a 2500-character token and
 * rebuilds the token from the captured fragments, checking their order.
 */
package com.brilerel.XboxOneController.remote.messaging.connection;

import com.brilerel.XboxOneController.remote.ConsoleSide;
import com.brilerel.XboxOneController.remote.Device;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.UuidUtils;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.messaging.discovery.DiscoveryMessageResponse;
import com.brilerel.XboxOneController.remote.service.ConnectDeviceService;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import static com.brilerel.XboxOneController.remote.ConsoleSide.concat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ConnectionMessagesTest {

    private static String hex(byte[] b, int from, int to) {
        // Hex of the half-open range [from, to).
        return Convertor.bytesToHex(Arrays.copyOfRange(b, from, to));
    }

    @Test
    public void consoleReadsTheRequestAndClientReadsTheResponse() throws Exception {
        ConsoleSide console = new ConsoleSide();
        CryptoContext crypto = new CryptoContext(console.certificate);
        byte[] uuid = UuidUtils.asBytes(UUID.fromString("01234567-89ab-cdef-0123-456789abcdef"));
        byte[] request = new ConnectionMessageRequest(uuid, crypto, "", "").generateConnectRequest(0).get(0).serialize();

        // header: type, unprotected length (uuid, key type, key, iv), protected length, version | uuid, P-256
        assertEquals("cc00" + "0062" + "0012" + "0002" + "0123456789abcdef0123456789abcdef" + "0000", hex(request, 0, 26));
        // Bytes 26 to 90 are the client's 64-byte public key; the header before them is 2 + 2 + 2
        // + 2 + 16 + 2 = 26 bytes.
        byte[] keys = console.keys(Arrays.copyOfRange(request, 26, 90));
        byte[] body = Arrays.copyOfRange(request, 0, request.length - 32);
        assertArrayEquals(ConsoleSide.hmac(keys, body), Arrays.copyOfRange(request, request.length - 32, request.length));
        // Bytes 90 to 106 are the IV; between them and the 32-byte tag lies the ciphertext.
        byte[] plain = ConsoleSide.aes(Cipher.DECRYPT_MODE, keys, Arrays.copyOfRange(request, 90, 106), Arrays.copyOfRange(body, 106, body.length));
        // empty user hash and token, request 0 of group 0..0, padded to 32 bytes
        assertEquals("000000" + "000000" + "000000000000000000000000" + "0e0e0e0e0e0e0e0e0e0e0e0e0e0e", Convertor.bytesToHex(plain));

        // Any non-zero IV works; it travels in the clear as the unprotected part.
        byte[] iv = new byte[16];
        iv[3] = 9;
        // success, not paired, participant 7
        byte[] protectedPayload = Convertor.hexStringToByteArray("0000" + "0000" + "00000007" + "0808080808080808");
        // Unprotected length 0x10 is the 16-byte IV; the 8 protected bytes plus 8 bytes of 0x08
        // make one 16-byte block.
        byte[] head = concat(Convertor.hexStringToByteArray("cc01" + "0010" + "0008" + "0002"), iv,
                ConsoleSide.aes(Cipher.ENCRYPT_MODE, keys, iv, protectedPayload));
        byte[] response = concat(head, ConsoleSide.hmac(keys, head));
        ConnectionMessageResponse parsed = new ConnectionMessageResponse(crypto);
        parsed.deserialize(response);
        assertEquals(7, parsed.getParticipantId());

        // Flipping one bit of the tag must make deserialize throw.
        response[response.length - 1] ^= 1;
        assertThrows(IllegalArgumentException.class, () -> new ConnectionMessageResponse(crypto).deserialize(response));
        // A 40-byte copy is shorter than the 16-byte IV plus the tag that follow the header, and
        // must also be rejected.
        assertThrows(IllegalArgumentException.class, () -> new ConnectionMessageResponse(crypto).deserialize(Arrays.copyOf(response, 40)));
    }

    @Test
    public void aLongTokenGoesOutInFragmentsBeforeTheResponseIsAwaited() throws Exception {
        ConsoleSide console = new ConsoleSide();
        DiscoveryMessageResponse discovery = new DiscoveryMessageResponse();
        discovery.deserialize(console.discoveryResponse());
        ConsoleSide.Listener listener = new ConsoleSide.Listener();
        String token = new String(new char[2500]).replace('\0', 't');
        ExecutorService executor = Executors.newCachedThreadPool();
        // The device comes from the discovery response, so each fragment is encrypted for the
        // console certificate; the 100-character user hash is sent with each request.
        executor.submit(new ConnectDeviceService(executor, new LinkedBlockingQueue<>())
                .connectAsync(new Device(discovery, "127.0.0.1"), new String(new char[100]).replace('\0', 'h'), token, listener));

        StringBuilder joined = new StringBuilder();
        // Starts at 1 so the first request is read; each request then sets the bound to its group
        // end, and the loop runs to that end.
        int fragments = 1;
        for (int i = 0; i < fragments; i++) {
            byte[] request = listener.sent.poll(5, TimeUnit.SECONDS);
            assertNotNull("fragment " + i + " was not sent", request);
            // Each request carries a public key at bytes 26 to 90, so the keys are derived again
            // for each one.
            byte[] keys = console.keys(Arrays.copyOfRange(request, 26, 90));
            ByteBuffer plain = ByteBuffer.wrap(ConsoleSide.aes(Cipher.DECRYPT_MODE, keys, Arrays.copyOfRange(request, 90, 106),
                    Arrays.copyOfRange(request, 106, request.length - 32)));
            // Sets the position to the hash length + 3: 2 length bytes, the hash and its
            // terminator; a 100-byte hash gives position 103.
            plain.position(plain.getShort() + 3); // past the user hash and its terminator
            byte[] piece = new byte[plain.getShort()];
            // The trailing get() skips the token piece's zero terminator.
            plain.get(piece).get();
            assertTrue("fragment " + i + " carries no token", piece.length > 0);
            joined.append(new String(piece, StandardCharsets.UTF_8));
            // Each fragment's index must equal its place in the order captured; the group start
            // after it is skipped.
            assertEquals(i, plain.getInt());
            plain.getInt();
            fragments = plain.getInt(); // the group's end
        }
        // At least three fragments are needed to carry the 2500-character token.
        assertTrue(fragments > 2);
        assertEquals(token, joined.toString());
        // shutdownNow interrupts the connect task, which is still waiting for a response.
        executor.shutdownNow();
        listener.stop();
    }
}
