package com.brilerel.XboxOneController.remote.connection;

import com.brilerel.XboxOneController.remote.common.Convertor;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SmartGlass session crypto: ECDH on the curve of the console's certificate key,
 * SHA-512 of (prefix || shared secret || suffix) split into the AES-128 key,
 * the IV key and the HMAC-SHA256 key.
 */
public class CryptoContext {
    private static final byte[] KDF_PREPEND = {(byte) 0xD6, 0x37, (byte) 0xF1, (byte) 0xAA, (byte) 0xE2, (byte) 0xF0, 0x41, (byte) 0x8C};
    private static final byte[] KDF_APPEND = {(byte) 0xA8, (byte) 0xF8, 0x1A, 0x57, 0x4E, 0x22, (byte) 0x8A, (byte) 0xB7};

    private static final SecureRandom random = new SecureRandom();

    private byte[] publicKeyType;       // uint16: 0 = P-256, 1 = P-384, 2 = P-521
    private byte[] publicKey;           // X || Y of our own public key
    private SecretKeySpec aesKey;
    private SecretKeySpec ivKey;
    private SecretKeySpec hmacKey;

    public CryptoContext(X509Certificate consoleCertificate) {
        ECPublicKey consoleKey = (ECPublicKey) consoleCertificate.getPublicKey();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(consoleKey.getParams(), random);
            KeyPair keyPair = generator.generateKeyPair();
            ECPublicKey ownKey = (ECPublicKey) keyPair.getPublic();
            int size = fieldBytes(ownKey.getParams());
            this.publicKey = Convertor.concatAll(
                    unsigned(ownKey.getW().getAffineX(), size),
                    unsigned(ownKey.getW().getAffineY(), size));
            deriveKeys(keyPair.getPrivate(), consoleKey);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Couldn't set up the session crypto", e);
        }
    }

    private void deriveKeys(PrivateKey ownPrivateKey, ECPublicKey peerKey) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(ownPrivateKey);
        agreement.doPhase(peerKey, true);
        byte[] sharedSecret = agreement.generateSecret();

        byte[] blob = MessageDigest.getInstance("SHA-512").digest(Convertor.concatAll(KDF_PREPEND, sharedSecret, KDF_APPEND));
        this.aesKey = new SecretKeySpec(blob, 0, 16, "AES");
        this.ivKey = new SecretKeySpec(blob, 16, 16, "AES");
        this.hmacKey = new SecretKeySpec(blob, 32, 32, "HmacSHA256");

        int bits = peerKey.getParams().getCurve().getField().getFieldSize();
        this.publicKeyType = Convertor.intToByteArray(bits == 256 ? 0 : bits == 384 ? 1 : 2);
    }

    private static int fieldBytes(ECParameterSpec params) {
        return (params.getCurve().getField().getFieldSize() + 7) / 8;
    }

    // Big-endian, left-padded with zeros to size bytes
    private static byte[] unsigned(BigInteger value, int size) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[size];
        int length = Math.min(raw.length, size);
        System.arraycopy(raw, raw.length - length, out, size - length, length);
        return out;
    }

    public byte[] getPublicKeyType() {
        return publicKeyType;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public IvParameterSpec generateRandomInitVector() {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return new IvParameterSpec(iv);
    }

    // AES-128-CBC without padding; data is aligned to 16 bytes by the caller
    public byte[] encrypt(byte[] data, IvParameterSpec initVector) {
        return aesCbc(Cipher.ENCRYPT_MODE, data, initVector);
    }

    public byte[] decrypt(byte[] data, IvParameterSpec initVector) {
        return aesCbc(Cipher.DECRYPT_MODE, data, initVector);
    }

    private byte[] aesCbc(int mode, byte[] data, IvParameterSpec initVector) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, aesKey, initVector);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES failed", e);
        }
    }

    public byte[] calculateMessageSignature(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(hmacKey);
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HMAC failed", e);
        }
    }

    // IV of a session message: the first 16 bytes of its header encrypted with the IV key
    public IvParameterSpec createDerivedInitVector(byte[] headerStart) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, ivKey);
            return new IvParameterSpec(cipher.doFinal(headerStart, 0, 16));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES failed", e);
        }
    }

    @Override
    public String toString() {
        return "CryptoContext{publicKeyType=" + Convertor.bytesToHex(publicKeyType) +
                ", publicKey=" + Convertor.bytesToHex(publicKey) + '}';
    }
}
