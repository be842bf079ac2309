package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.ControlHandshakeType;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;

import java.util.Arrays;

/**
 * Control handshake payload: type (byte), connection id (uint16 LE).
 */
public class ControlHandshake implements INanoPacket {
    protected NanoChannel channel;
    protected RtpHeader header;
    protected ControlHandshakeType type;
    protected byte[] connectionId;

    public ControlHandshake() {
        this.header = new RtpHeader(NanoPayloadType.CONTROL_HANDSHAKE);
    }

    public ControlHandshake(ControlHandshakeType type, byte[] connectionId) {
        this();
        this.type = type;
        this.connectionId = connectionId;
    }

    @Override
    public void deserialize(byte[] data) {
        type = ControlHandshakeType.get(data[0]);
        connectionId = Convertor.convertToLE(Arrays.copyOfRange(data, 1, 3));
    }

    @Override
    public byte[] serialize() {
        return Convertor.concatAll(new byte[]{(byte) type.getValue()}, Convertor.convertToLE(connectionId));
    }

    public ControlHandshakeType getType() {
        return type;
    }

    public byte[] getConnectionId() {
        return connectionId;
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
        return "ControlHandshake{" +
                "type=" + type +
                ", connectionId=" + Convertor.byteArrayToInt(connectionId) +
                ", channel=" + channel +
                ", header=" + header +
                '}';
    }
}
