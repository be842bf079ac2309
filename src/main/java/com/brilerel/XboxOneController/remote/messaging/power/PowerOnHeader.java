/*
 * Builds the header for power-on messages: message type, payload length and a zero version,
 * concatenated in that order by serialize. deserialize leaves every field unchanged, so values
 * come only from the constructor and the inherited payloadLength.
 */
package com.brilerel.XboxOneController.remote.messaging.power;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.messaging.Header;
import com.brilerel.XboxOneController.remote.messaging.MessageType;

public class PowerOnHeader extends Header {
    public PowerOnHeader(MessageType messageType) {
        this.messageType = messageType;
        this.version = Convertor.intToByteArray(0);
    }

    @Override
    public byte[] serialize() {
        return Convertor.concatAll(messageType.getVal(), payloadLength, version );
    }

    @Override
    public void deserialize(byte[] value) {
    }

    @Override
    public int getBodyPayloadLength() {
        return Convertor.byteArrayToInt(payloadLength);
    }

    @Override
    protected byte[] getProtectedPayloadLength() {
        return null;
    }
}
