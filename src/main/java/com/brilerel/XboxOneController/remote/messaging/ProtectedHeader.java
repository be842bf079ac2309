/*
 * A header variant that also carries the length of the encrypted part of a message.
 */
package com.brilerel.XboxOneController.remote.messaging;

public abstract class ProtectedHeader extends Header
{

    public abstract void setProtectedPayloadLength(byte[] val);
    public abstract byte[] serialize();
}
