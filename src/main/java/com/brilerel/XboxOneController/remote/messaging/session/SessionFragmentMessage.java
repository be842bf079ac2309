/*
 * Carries one encrypted and signed session fragment. serialize pads and encrypts the fragment,
 * then appends a signature over the header and ciphertext. deserialize checks that signature,
 * parses the header, decrypts the fragment and trims it to the header's payload length. Both
 * directions derive the IV from the first 16 bytes of the message, which are header bytes. So
 * crypto must be set before either call, and the header must be set through setHeader before
 * serialize.
 */
package com.brilerel.XboxOneController.remote.messaging.session;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.Padding;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.messaging.IHeader;
import com.brilerel.XboxOneController.remote.messaging.MessageBase;
import com.brilerel.XboxOneController.remote.messaging.MessageType;

import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

public class SessionFragmentMessage extends MessageBase {

    /**
     * Set when the input is too short or the signature does not match; it is never cleared, and
     * the header and fragment keep their earlier values.
     */
    public boolean invalidSignature;
    public CryptoContext crypto;
    public byte[] fragment;
    /**
     * The fragment is padded to this block size before encryption; with PKCS7 a 20-byte fragment
     * becomes 32 bytes and a 16-byte one becomes 32.
     */
    private static final int payloadSizeAlignment = 16;

    /**
     * crypto is set first because deserialize needs it to verify and decrypt.
     */
    public SessionFragmentMessage(CryptoContext crypto, byte[] value) {
        setCrypto(crypto);
        deserialize(value);
    }

    public SessionFragmentMessage() {
    }

    @Override
    protected void deserializePayload(byte[] value) {

        // These are still the encrypted bytes; deserialize decrypts them in place right after this
        // call.
        fragment = value;

    }

    @Override
    public void deserialize(byte[] value) {

        // Fewer than 32 bytes cannot hold a signature, so parsing stops here and no header or
        // fragment is set.
        if (value == null || value.length < 0x20) {
            invalidSignature = true;
            System.out.println("xbx - Invalid message signature.");
            return;
        }
        // For a 90-byte input, messageBytes is bytes 0-58 and the signature is the trailing 32
        // bytes, 58-90.
        byte[] messageBytes = Arrays.copyOfRange(value, 0, value.length - 0x20);
        byte[] signature = Arrays.copyOfRange(value, value.length - 0x20, value.length);
        byte[] calculatedSignature = crypto.calculateMessageSignature(messageBytes);
        // The signatures are compared as hex strings, and any difference rejects the message
        // before anything is decrypted.
        if (!Convertor.bytesToHex(signature).equals(Convertor.bytesToHex(calculatedSignature))) {
            invalidSignature = true;
            System.out.println("xbx - Invalid message signature.");
            return;
        }
        // The IV is taken from the first 16 raw bytes, the same position serialize uses, so both
        // sides derive the same IV.
        byte[] initVector = Arrays.copyOfRange(value, 0, 16);
        IvParameterSpec derivedInitVector = crypto.createDerivedInitVector(initVector);

        this.header = new SessionFragmentMessageHeader(MessageType.SESSION_MESSAGE);
        // The parsed header's payloadLength is what trims the decrypted fragment below.
        this.header.deserialize(messageBytes);

        // the encrypted payload follows the 26-byte session header
        deserializePayload(Arrays.copyOfRange(messageBytes, 26, messageBytes.length));

        // The decrypted bytes still end in padding; the next line keeps only payloadLength bytes,
        // so 32 decrypted bytes with payloadLength 20 keep the first 20.
        fragment = crypto.decrypt(fragment, derivedInitVector);
        fragment = Arrays.copyOfRange(fragment, 0, Convertor.byteArrayToInt(((SessionMessageHeader) this.header).getPayloadLength()));

    }

    @Override
    public byte[] serialize() {

        // Only the first 16 bytes of the base serialization are used, as the IV source; the signed
        // message is rebuilt below from headerPayload and the encrypted fragment.
        byte[] messageBytes = super.serialize();
        byte[] initVector = Arrays.copyOfRange(messageBytes, 0, 16);

        IvParameterSpec derivedInitVector = crypto.createDerivedInitVector(initVector);
        byte[] alignedFragment = Padding.addPadding(fragment, payloadSizeAlignment, Padding.PaddingType.PKCS7Padding);
        byte[] encryptedFragment = crypto.encrypt(alignedFragment, derivedInitVector);

        // The signature covers the header and the encrypted fragment, which is exactly the span
        // deserialize verifies.
        byte[] unsignedMessage = Convertor.concatAll(headerPayload, encryptedFragment);
        byte[] signature = crypto.calculateMessageSignature(unsignedMessage);

        return Convertor.concatAll(unsignedMessage, signature);
    }

    @Override
    protected byte[] serializePayload() {

        return fragment;
    }


    /**
     * hdr is cast to SessionFragmentMessageHeader, so any other header type throws
     * ClassCastException; the ids are written into the passed object, so the caller's reference
     * sees them too.
     */
    public void setHeader(IHeader hdr, int seqNum, int sourceId, int targetId) {

        SessionFragmentMessageHeader header = ((SessionFragmentMessageHeader) hdr);
        header.setSequenceNumber(seqNum);
        header.setSourceParticipantId(sourceId);
        header.setTargetParticipantId(targetId);
        this.header = header;

    }

    public void setFragment(byte[] fragment) {
        this.fragment = fragment;
    }

    public void setCrypto(CryptoContext context) {
        this.crypto = context;
    }

    public byte[] getFragment() {
        return fragment;
    }

    @Override
    public IHeader getHeader() {
        return this.header;
    }

    @Override
    public String toString() {
        return this.header + " SessionFragmentMessage{" +
                " fragment=" + Convertor.bytesToHex(fragment) +
                '}';
    }
}
