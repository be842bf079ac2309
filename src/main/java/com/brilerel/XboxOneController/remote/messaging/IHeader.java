/*
 * The minimal header contract MessageBase relies on: set the payload length, then serialize, or
 * parse incoming bytes.
 */
package com.brilerel.XboxOneController.remote.messaging;

public interface IHeader {
    void deserialize(byte[] data);
    byte[] serialize();
    void setPayloadLength(byte[] value);
}
