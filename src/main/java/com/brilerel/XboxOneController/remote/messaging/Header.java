/*
 * Base for message headers: keeps the message type, the unprotected payload length and the version
 * as raw bytes, and leaves the byte layout to subclasses through serialize and deserialize.
 * MessageBase.serialize fills in the payload length just before it calls serialize.
 */
package com.brilerel.XboxOneController.remote.messaging;

import com.brilerel.XboxOneController.remote.common.Convertor;

public abstract class Header implements IHeader
{
    protected MessageType messageType;
    protected byte[] payloadLength;             // 2 bytes
    protected byte[] version;

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }
    public byte[] getPayloadLength()
    {
        return this.payloadLength;
    }
    public void setPayloadLength(byte[] payloadLength)
    {
        this.payloadLength = payloadLength;
    }
    public byte[] getVersion()
    {
        return this.version;
    }
    /**
     * Stores the int through Convertor.intToByteArray, so the field holds its byte form and not
     * the number.
     */
    public void setVersion(int val)
    {
        this.version = Convertor.intToByteArray(val);
    }

    public abstract void deserialize(byte[] data);
    public abstract byte[] serialize();
    protected abstract int getBodyPayloadLength();
    protected abstract byte[] getProtectedPayloadLength();
}
