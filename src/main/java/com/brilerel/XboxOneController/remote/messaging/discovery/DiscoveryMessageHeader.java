/*
 * Builds and parses the header that discovery messages use. The constructor fixes the message type
 * and a zero version. deserialize reads the first six bytes of a message as three two-byte fields:
 * message type, payload length and version. serialize writes the same three fields back in the
 * same order, so payloadLength, inherited from Header, must hold a value before serialize runs.
 */
package com.brilerel.XboxOneController.remote.messaging.discovery;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.messaging.Header;
import com.brilerel.XboxOneController.remote.messaging.MessageType;

import java.util.Arrays;

public class DiscoveryMessageHeader extends Header {
    public DiscoveryMessageHeader(MessageType messageType) {
        this.messageType = messageType;
        this.version = Convertor.intToByteArray(0);
    }

    @Override
    public byte[] serialize() {
        // The field order here matches the offsets deserialize reads: type at 0-2, payload length
        // at 2-4, version at 4-6.
        return Convertor.concatAll(messageType.getVal(), payloadLength, version );
    }

    @Override
    public void deserialize(byte[] value) {
        // Reads are at fixed offsets, so value must begin with the header and not with the
        // payload.
        this.messageType = MessageType.get(Arrays.copyOfRange(value,0,2));
        this.payloadLength = Arrays.copyOfRange(value,2,4);
        this.version = Arrays.copyOfRange(value,4,6);
    }

    @Override
    public int getBodyPayloadLength() {
        return Convertor.byteArrayToInt(payloadLength);
    }

    @Override
    public String toString() {
        return "DiscoveryMessageHeader{" + " messageType=" + messageType + ", messageType (bytes)=" + Convertor.bytesToHex(messageType.getVal()) + ", payloadLength (bytes)=" + Convertor.bytesToHex(payloadLength) + ", payloadLength=" + Convertor.byteArrayToInt(payloadLength) + ", version=" + Convertor.bytesToHex(version) + '}';
    }

    @Override
    protected byte[] getProtectedPayloadLength() {
        return null;
    }
}
