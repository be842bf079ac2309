package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.nano.enums.ControlHandshakeType;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;

/**
 * UDP handshake payload: type (byte).
 */
public class UdpHandshake implements INanoPacket {
    protected NanoChannel channel;
    protected RtpHeader header;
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
    public RtpHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(RtpHeader header) {
        this.header = header;
    }

    @Override
    public NanoChannel getNanoChannel() {
        return channel;
    }

    @Override
    public void setChannel(NanoChannel channel) {
        this.channel = channel;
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
