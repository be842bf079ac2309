/*
 * Frames a message as header bytes followed by payload bytes, with subclasses supplying the header
 * and the payload encoding and parsing.
 */
package com.brilerel.XboxOneController.remote.messaging;

import com.brilerel.XboxOneController.remote.common.Convertor;

public abstract class MessageBase {
    protected byte[] headerPayload;
    protected IHeader header;

    public byte[] serialize()
    {
        // The payload is built first so that its length is known when the header is written.
        byte[] payloadData = serializePayload();

        IHeader header = getHeader();
        header.setPayloadLength(Convertor.intToByteArray(payloadData.length));
        headerPayload = header.serialize();

        return Convertor.concatAll(headerPayload, payloadData);
    }
    public void deserialize(byte[] data)
    {
        IHeader header = getHeader();

        // The header and payload parsers both receive the whole message, so payload parsers index
        // from the start of the message, past the header.
        header.deserialize(data);

        deserializePayload(data);
    }

    protected abstract void deserializePayload(byte[] data);
    protected abstract byte[] serializePayload();
    protected abstract IHeader getHeader();
}
