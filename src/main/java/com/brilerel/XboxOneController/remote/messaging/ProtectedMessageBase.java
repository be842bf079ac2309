/*
 * Adds encryption and a trailing signature to MessageBase framing: a clear payload, then an
 * encrypted protected payload, then a 32-byte signature over everything before it. The shared
 * CryptoContext encrypts, decrypts and signs. initVector is generated when sending and read back
 * from the clear payload when receiving.
 */
package com.brilerel.XboxOneController.remote.messaging;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.Padding;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;

import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

public abstract class ProtectedMessageBase extends MessageBase
{
    private static final int payloadSizeAlignment = 0x10;
    private static final int signatureLength = 32;
    /**
     * The bytes that come before the encrypted part; for connection messages this is the 8-byte
     * header plus the 16-byte IV that ConnectionMessageResponse reads.
     */
    private static final int headerAndIvLength = 24;
    public CryptoContext crypto;
    public IvParameterSpec initVector;
    protected ProtectedHeader header;

    @Override
    public byte[] serialize()
    {
        // The protected length recorded in the header is the unpadded size, because padding is
        // added afterwards.
        byte[] protectedPayload = serializeProtectedPayload();
        ((ProtectedHeader) getHeader())
                .setProtectedPayloadLength(Convertor.intToByteArray(protectedPayload.length));

        // Pads with PKCS#7 to 16-byte blocks; for example, a 37-byte payload grows to 48 bytes.
        protectedPayload = Padding.addPadding(protectedPayload, payloadSizeAlignment, Padding.PaddingType.PKCS7Padding);
        // A fresh IV must exist before super.serialize runs, because subclass serializePayload
        // methods can write initVector into the clear payload.
        initVector = this.crypto.generateRandomInitVector();
        byte[] encryptedProtectedPayload = this.crypto.encrypt(protectedPayload, initVector);

        byte[] headerPayload = super.serialize();
        byte[] messageBody = Convertor.concatAll(headerPayload, encryptedProtectedPayload);
        // The signature covers the header, the clear payload and the ciphertext, and it is
        // appended last.
        byte[] messageSignature = crypto.calculateMessageSignature(messageBody);
        return Convertor.concatAll(headerPayload, encryptedProtectedPayload, messageSignature);
    }

    @Override
    public void deserialize(byte[] data)
    {
        if (data == null || data.length < headerAndIvLength + signatureLength)
        {
            throw new IllegalArgumentException("xbx - Invalid message length.");
        }

        // The last 32 bytes are the signature. It is recomputed over the rest and compared as hex
        // text before anything is parsed.
        byte[] dataNoSignature = Arrays.copyOfRange(data, 0, data.length - signatureLength);
        byte[] dataSignature = Arrays.copyOfRange(data, data.length - signatureLength, data.length);

        String sigValueExpected = Convertor.bytesToHex(dataSignature);
        String sigValueActual = Convertor.bytesToHex(this.crypto.calculateMessageSignature(dataNoSignature));
        if (!sigValueExpected.equals(sigValueActual))
        {
            throw new IllegalArgumentException("xbx - Invalid message signature.");
        }

        // This call runs deserializePayload, which must set initVector before the decryption
        // below.
        super.deserialize(dataNoSignature);

        byte[] protectedPayloadEncrypted = Arrays.copyOfRange(dataNoSignature, headerAndIvLength, dataNoSignature.length);
        int protectedPayloadLength = Convertor.byteArrayToInt(header.getProtectedPayloadLength());

        byte[] protectedPayloadDecrypted = null;
        // A protected length of zero skips decryption and passes an empty array on instead.
        if(protectedPayloadLength > 0)
            protectedPayloadDecrypted = crypto.decrypt(protectedPayloadEncrypted, initVector);
        else
            protectedPayloadDecrypted = new byte[0];

        deserializeProtectedPayload(protectedPayloadDecrypted);
    }

    @Override
    protected abstract void deserializePayload(byte[] data);
    protected abstract void deserializeProtectedPayload(byte[] protectedPayload);
    protected abstract byte[] serializeProtectedPayload();
}
