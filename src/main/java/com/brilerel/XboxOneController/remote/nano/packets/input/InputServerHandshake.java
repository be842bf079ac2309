/*
 * Represents the server's input handshake, a fixed 20-byte payload of five 4-byte values: protocol
 * version, desktop width and height, maximum touches and the initial frame id. Each value is
 * stored as a byte array after Convertor.convertToLE and written back through the same conversion
 * in the same order. The values are decoded to integers only in toString.
 */
package com.brilerel.XboxOneController.remote.nano.packets.input;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.InputPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.util.Arrays;

public class InputServerHandshake extends StreamerMessage {
    public byte[] protocolVersion;
    public byte[] desktopWidth;
    public byte[] desktopHeight;
    public byte[] maxTouches;
    public byte[] initialFrameId;

    /**
     * Leaves every field null until deserializeStreamer assigns them.
     */
    public InputServerHandshake() {
        super(Convertor.int32ToByteArray(InputPayloadType.SERVER_HANDSHAKE.getValue()));
    }

    public InputServerHandshake(byte[] protocolVersion, byte[] desktopWidth, byte[] desktopHeight, byte[] maxTouches, byte[] initialFrameId) {
        super(Convertor.int32ToByteArray(InputPayloadType.SERVER_HANDSHAKE.getValue()));
        this.protocolVersion = protocolVersion;
        this.desktopWidth = desktopWidth;
        this.desktopHeight = desktopHeight;
        this.maxTouches = maxTouches;
        this.initialFrameId = initialFrameId;
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        // Offsets step by four from 0 to 20. A buffer shorter than 20 bytes gets zero-filled
        // trailing fields from Arrays.copyOfRange; for example, 16 bytes leave initialFrameId as
        // four zeros. A buffer that ends before a start offset throws.
        protocolVersion = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));
        desktopWidth = Convertor.convertToLE(Arrays.copyOfRange(data, 4, 8));
        desktopHeight = Convertor.convertToLE(Arrays.copyOfRange(data, 8, 12));
        maxTouches = Convertor.convertToLE(Arrays.copyOfRange(data, 12, 16));
        initialFrameId = Convertor.convertToLE(Arrays.copyOfRange(data, 16, 20));
    }

    @Override
    protected byte[] serializeStreamer() {
        return Convertor.concatAll(
                Convertor.convertToLE(protocolVersion),
                Convertor.convertToLE(desktopWidth),
                Convertor.convertToLE(desktopHeight),
                Convertor.convertToLE(maxTouches),
                Convertor.convertToLE(initialFrameId)
        );
    }

    /**
     * The getters return the stored arrays themselves, so a caller that changes one of them also
     * changes this message.
     */
    public byte[] getProtocolVersion() {
        return protocolVersion;
    }

    public byte[] getDesktopWidth() {
        return desktopWidth;
    }

    public byte[] getDesktopHeight() {
        return desktopHeight;
    }

    public byte[] getMaxTouches() {
        return maxTouches;
    }

    public byte[] getInitialFrameId() {
        return initialFrameId;
    }

    @Override
    public String toString() {
        return "InputServerHandshake{" +
                "protocolVersion (bytes)=" + Convertor.bytesToHex(protocolVersion) +
                ", protocolVersion=" + Convertor.byteArrayToInt32(protocolVersion) +
                ", desktopWidth=" + Convertor.byteArrayToInt32(desktopWidth) +
                ", desktopHeight=" + Convertor.byteArrayToInt32(desktopHeight) +
                ", maxTouches=" + Convertor.byteArrayToInt32(maxTouches) +
                ", initialFrameId=" + Convertor.byteArrayToInt32(initialFrameId) +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Convertor.bytesToHex(streamerSize) +
                '}';
    }
}
