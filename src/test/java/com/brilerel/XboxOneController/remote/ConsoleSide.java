/*
 * Plays the console in protocol tests, using only the JDK. The constructor loads a certificate and
 * private key from stubs/xbox, and discoveryResponse wraps that certificate in a discovery reply.
 * keys runs ECDH between the client's raw public key and the console key, then hashes the secret
 * with SHA-512 into one 64-byte block. aes, hmac and derivedIv each take their own slice of that
 * block. sessionMessage builds encrypted, signed 0xD00D messages as the console would, and
 * openSessionMessage verifies and decrypts the client's. Listener captures outgoing bytes instead
 * of sending them.
 */
package com.brilerel.XboxOneController.remote;

import com.brilerel.XboxOneController.remote.nano.exception.NanoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;

/**
 * Console side for the tests: a P-256 console certificate (CN = Live ID) and its key,
 * and the SmartGlass key derivation and message crypto done with the JDK alone.
 */
public class ConsoleSide {
    public static final String LIVE_ID = "FFFFFFFFFFFFFFFF";
    public static final String UUID = "DE305D54-75B4-431B-ADB2-EB6B9E546014";

    /**
     * Field initializers run before the constructor body, so the certificate bytes are loaded by
     * the time the constructor parses them.
     */
    public final byte[] certificateDer = read("cert.der");
    public final X509Certificate certificate;
    public final ECPrivateKey privateKey;

    public ConsoleSide() throws Exception {
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificateDer));
        privateKey = (ECPrivateKey) KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(read("key.der")));
    }

    // The console stand-in's certificate and key
    private static byte[] read(String name) {
        try {
            // The path is resolved against the working directory; an IOException becomes an
            // unchecked IllegalStateException.
            return Files.readAllBytes(Paths.get("stubs/xbox", name));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Parts are written in argument order; an empty array adds nothing.
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    public static byte[] sgString(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // A 2-byte big-endian count of UTF-8 bytes, the bytes, then one zero terminator that the
        // count leaves out. Example: "Home" gives 00 04 48 6F 6D 65 00, 7 bytes. A count above
        // 65535 does not fit in the short.
        return concat(ByteBuffer.allocate(2).putShort((short) b.length).array(), b, new byte[1]);
    }

    /** Discovery response: flags 6 (authenticated + anonymous users), an Xbox One, its name, UUID and certificate. */
    public byte[] discoveryResponse() {
        // The first four bytes hold the flags (6), the next two the device type, and four zero
        // bytes sit between the UUID and the certificate length.
        byte[] payload = concat(new byte[]{0, 0, 0, 6, 0, 1}, sgString("TestXbox"), sgString(UUID), new byte[4],
                ByteBuffer.allocate(2).putShort((short) certificateDer.length).array(), certificateDer);
        // A 6-byte header: type 0xDD01, payload length, then a zero field.
        return concat(ByteBuffer.allocate(6).putShort((short) 0xDD01).putShort((short) payload.length).putShort((short) 0).array(), payload);
    }

    /** SHA-512(prefix || ECDH secret || suffix): [0,16) AES key, [16,32) IV key, [32,64) HMAC key. */
    public byte[] keys(byte[] clientPublicKey) throws Exception {
        int n = clientPublicKey.length / 2;
        // The client key is raw X followed by Y, split in half; a 64-byte P-256 key gives n = 32.
        // Signum 1 reads each half as unsigned.
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(clientPublicKey, 0, n)), new BigInteger(1, Arrays.copyOfRange(clientPublicKey, n, 2 * n)));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(privateKey);
        // The point is built with the console key's curve parameters, so a key from another curve
        // fails here.
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, privateKey.getParams())), true);
        MessageDigest sha = MessageDigest.getInstance("SHA-512");
        sha.update(new byte[]{(byte) 0xD6, 0x37, (byte) 0xF1, (byte) 0xAA, (byte) 0xE2, (byte) 0xF0, 0x41, (byte) 0x8C});
        sha.update(agreement.generateSecret());
        // digest(suffix) adds the fixed 8-byte suffix and finishes, giving 64 bytes.
        return sha.digest(new byte[]{(byte) 0xA8, (byte) 0xF8, 0x1A, 0x57, 0x4E, 0x22, (byte) 0x8A, (byte) 0xB7});
    }

    public static byte[] aes(int mode, byte[] keys, byte[] iv, byte[] data) throws Exception {
        // NoPadding, so the data length must be a multiple of 16 or doFinal throws; only key bytes
        // [0,16) are used.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(keys, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    public static byte[] hmac(byte[] keys, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Only bytes [32,64) of the block key the MAC; the tag is 32 bytes.
        mac.init(new SecretKeySpec(keys, 32, 32, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private static byte[] derivedIv(byte[] keys, byte[] message) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 16, 16, "AES"));
        // Encrypts the message's first 16 bytes, the start of its header, as one ECB block with
        // key bytes [16,32). The IV therefore changes with the sequence and participant fields.
        return cipher.doFinal(message, 0, 16);
    }

    /** A 0xD00D message from the console (version 2, target = participantId). */
    public static byte[] sessionMessage(byte[] keys, int type, boolean needAck, long channelId, int sequence, int participantId, byte[] payload) throws Exception {
        // 26 bytes: 2 + 2 + 4 + 4 + 4 + 2 + 8. The flags put version 2 in the top two bits and the
        // ack bit at bit 13. Example: type 0x1C with an ack gives 0x8000 | 0x2000 | 0x1C = 0xA01C.
        // The length field holds the unpadded payload length.
        byte[] header = ByteBuffer.allocate(26).putShort((short) 0xD00D).putShort((short) payload.length).putInt(sequence)
                .putInt(participantId).putInt(0).putShort((short) ((2 << 14) | (needAck ? 1 << 13 : 0) | type)).putLong(channelId).array();
        // The outer % 16 gives 0 for aligned payloads; an 18-byte payload gets 14 bytes, each of
        // value 14.
        int pad = (16 - payload.length % 16) % 16;
        byte[] padding = new byte[pad];
        Arrays.fill(padding, (byte) pad);
        byte[] body = concat(header, aes(Cipher.ENCRYPT_MODE, keys, derivedIv(keys, header), concat(payload, padding)));
        // The HMAC covers the plain header and the ciphertext, and is appended last.
        return concat(body, hmac(keys, body));
    }

    /** Checks the signature of a 0xD00D message from the client and returns its header (26 bytes) and plain payload. */
    public static byte[] openSessionMessage(byte[] keys, byte[] message) throws Exception {
        byte[] body = Arrays.copyOfRange(message, 0, message.length - 32);
        // The last 32 bytes are the tag; a mismatch fails the test.
        assertArrayEquals(hmac(keys, body), Arrays.copyOfRange(message, message.length - 32, message.length));
        byte[] plain = aes(Cipher.DECRYPT_MODE, keys, derivedIv(keys, body), Arrays.copyOfRange(body, 26, body.length));
        // The header's length field (bytes 2–3, read as unsigned) cuts off the padding from the
        // decrypted payload.
        return concat(Arrays.copyOf(body, 26), Arrays.copyOf(plain, ByteBuffer.wrap(body).getShort(2) & 0xFFFF));
    }

    /** A MessageListener that keeps what the client sends instead of putting it on the network. */
    public static class Listener extends MessageListener {
        public final BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();

        public Listener() throws NanoException {
            super("127.0.0.1", Executors.newCachedThreadPool());
        }

        @Override
        public Callable<Boolean> send(final byte[] message) {
            return () -> sent.add(message);
        }
    }
}
