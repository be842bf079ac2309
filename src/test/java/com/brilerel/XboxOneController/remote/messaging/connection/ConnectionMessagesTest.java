package com.brilerel.XboxOneController.remote.messaging.connection;

import com.brilerel.XboxOneController.remote.ConsoleSide;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.UuidUtils;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;

import org.junit.Test;

import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;

import static com.brilerel.XboxOneController.remote.ConsoleSide.concat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ConnectionMessagesTest {

    private static String hex(byte[] b, int from, int to) {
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
        byte[] keys = console.keys(Arrays.copyOfRange(request, 26, 90));
        byte[] body = Arrays.copyOfRange(request, 0, request.length - 32);
        assertArrayEquals(ConsoleSide.hmac(keys, body), Arrays.copyOfRange(request, request.length - 32, request.length));
        byte[] plain = ConsoleSide.aes(Cipher.DECRYPT_MODE, keys, Arrays.copyOfRange(request, 90, 106), Arrays.copyOfRange(body, 106, body.length));
        // empty user hash and token, request 0 of group 0..0, padded to 32 bytes
        assertEquals("000000" + "000000" + "000000000000000000000000" + "0e0e0e0e0e0e0e0e0e0e0e0e0e0e", Convertor.bytesToHex(plain));

        byte[] iv = new byte[16];
        iv[3] = 9;
        // success, not paired, participant 7
        byte[] protectedPayload = Convertor.hexStringToByteArray("0000" + "0000" + "00000007" + "0808080808080808");
        byte[] head = concat(Convertor.hexStringToByteArray("cc01" + "0010" + "0008" + "0002"), iv,
                ConsoleSide.aes(Cipher.ENCRYPT_MODE, keys, iv, protectedPayload));
        byte[] response = concat(head, ConsoleSide.hmac(keys, head));
        ConnectionMessageResponse parsed = new ConnectionMessageResponse(crypto);
        parsed.deserialize(response);
        assertEquals(7, parsed.getParticipantId());

        response[response.length - 1] ^= 1;
        ConnectionMessageResponse tampered = new ConnectionMessageResponse(crypto);
        tampered.deserialize(response);
        assertEquals(0, tampered.getParticipantId());
    }
}
