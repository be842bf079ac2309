/*
 * An eight-byte header for connection messages made of the type code, payload length, protected
 * payload length and version, which serialize writes in that order. deserialize reads them back as
 * four two-byte fields at fixed offsets. Version is 2 from construction, while both length fields
 * stay null until MessageBase and ProtectedMessageBase set them during serialize.
 */
package com.brilerel.XboxOneController.remote.messaging.connection;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.messaging.MessageType;
import com.brilerel.XboxOneController.remote.messaging.ProtectedHeader;

import java.util.Arrays;

public class ConnectionMessageHeader extends ProtectedHeader
{
    public byte[] protectedPayloadLength;           // 2 bytes

    public ConnectionMessageHeader(MessageType messageType) {
        this.messageType = messageType;
        this.version = Convertor.intToByteArray(2);
    }

    @Override
    public byte[] serialize()
    {
        return Convertor.concatAll(messageType.getVal(), payloadLength, protectedPayloadLength, version);
    }
    @Override
    public void deserialize(byte[] data)
    {
        // MessageType.get gives null for a code it does not know.
        this.messageType = MessageType.get(Arrays.copyOfRange(data, 0, 2));
        this.payloadLength = Arrays.copyOfRange(data, 2, 4);
        this.protectedPayloadLength = Arrays.copyOfRange(data, 4, 6);
        this.version = Arrays.copyOfRange(data, 6, 8);
    }
    @Override
    public void setProtectedPayloadLength(byte[] val)
    {
        this.protectedPayloadLength = val;
    }

    /**
     * The sum of both decoded lengths; for example, a payload length of 60 and a protected length
     * of 20 give 80. ConnectionMessageRequest uses it to size auth fragments.
     */
    public int getBodyPayloadLength()
    {
        int pplVal = Convertor.byteArrayToInt(protectedPayloadLength);
        int plVal = Convertor.byteArrayToInt(payloadLength);
        return pplVal + plVal;
    }
    protected byte[] getProtectedPayloadLength()
    {
        return this.protectedPayloadLength;
    }

    /**
     * Prints each field both as hex and as its decoded value.
     */
    public String toString() {

        String toString = "{ " +
                "protectedPayloadLength (in bytes)=" + Convertor.bytesToHex(protectedPayloadLength) +
                ", protectedPayloadLength=" + Convertor.byteArrayToInt(protectedPayloadLength) +
                ", messageType (in bytes)=" + Convertor.bytesToHex(messageType.getVal()) +
                ", messageType=" + messageType +
                ", payloadLength (in bytes)=" + Convertor.bytesToHex(payloadLength) +
                ", payloadLength=" + Convertor.byteArrayToInt(payloadLength) +
                ", version=" + Convertor.bytesToHex(version) +
                '}';
        return "ConnectionMessageHeader" + toString;
    }
}
