/*
 * Reads and writes the one-byte UDP handshake under an RTP header of payload type UDP_HANDSHAKE,
 * reusing the SYN and ACK codes of ControlHandshakeType.
 */
package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.nano.enums.ControlHandshakeType;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;

/**
 * UDP handshake payload: type (byte).
 */
public class UdpHandshake extends NanoPacket {
    protected ControlHandshakeType type;

    public UdpHandshake() {
        this.header = new RtpHeader(NanoPayloadType.UDP_HANDSHAKE);
    }

    public UdpHandshake(ControlHandshakeType type) {
        this();
        this.type = type;
    }

    @Override
    public void deserialize(byte[] data) {
        // Bytes after the first are ignored; empty data throws, and a byte other than 0 or 1
        // leaves type null, which serialize cannot write.
        type = ControlHandshakeType.get(data[0]);
    }

    @Override
    public byte[] serialize() {
        return new byte[]{(byte) type.getValue()};
    }

    public ControlHandshakeType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "UdpHandshake{" +
                "type=" + type +
                ", channel=" + channel +
                ", header=" + header +
                '}';
    }
}
