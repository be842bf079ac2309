/*
 * Reads and writes the three-byte control handshake, a type byte followed by a two-byte connection
 * id, under an RTP header of payload type CONTROL_HANDSHAKE. The two-argument constructor sets
 * both fields serialize needs, while the empty one leaves them null until deserialize fills them.
 */
package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.ControlHandshakeType;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;

import java.util.Arrays;

/**
 * Control handshake payload: type (byte), connection id (uint16 LE).
 */
public class ControlHandshake extends NanoPacket {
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
        // data[0] is a signed byte widened to int, so only 0 and 1 match and any other value
        // leaves type null; empty data throws here, and bytes after the third are ignored.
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
    public String toString() {
        return "ControlHandshake{" +
                "type=" + type +
                ", connectionId=" + Convertor.byteArrayToInt(connectionId) +
                ", channel=" + channel +
                ", header=" + header +
                '}';
    }
}
