/*
 * Parses and builds one video data packet: a 28-byte header of flags, frame id, 8-byte timestamp,
 * total size, packet count and offset, then a 4-byte payload length and that many payload bytes.
 * Header fields stay as byte arrays passed through Convertor.convertToLE. The length is read with
 * byteArrayToInt32LE and is rebuilt from the payload on write.
 */
package com.brilerel.XboxOneController.remote.nano.packets.video;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.VideoPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.util.Arrays;

public class VideoData extends StreamerMessage {
    public byte[] flags;
    public byte[] frameId;
    public byte[] timestamp;
    public byte[] totalSize;
    public byte[] packetCount;
    public byte[] offset;
    public byte[] data;

    public VideoData() {
        super(Convertor.int32ToByteArray(VideoPayloadType.DATA.getValue()));
    }

    public VideoData(byte[] flags, byte[] frameId, byte[] timestamp, byte[] totalSize, byte[] packetCount, byte[] offset, byte[] data) {
        super(Convertor.int32ToByteArray(VideoPayloadType.DATA.getValue()));
        this.flags = flags;
        this.frameId = frameId;
        this.timestamp = timestamp;
        this.totalSize = totalSize;
        this.packetCount = packetCount;
        this.offset = offset;
        this.data = new byte[data.length];
        // The field ends up holding the caller's array itself, so later changes to that array show
        // up in this packet.
        this.data = data;
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        flags = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));
        frameId = Convertor.convertToLE(Arrays.copyOfRange(data, 4, 8));
        timestamp = Convertor.convertToLE(Arrays.copyOfRange(data, 8, 16));
        totalSize = Convertor.convertToLE(Arrays.copyOfRange(data, 16, 20));
        packetCount = Convertor.convertToLE(Arrays.copyOfRange(data, 20, 24));
        offset = Convertor.convertToLE(Arrays.copyOfRange(data, 24, 28));
        // The parameter data shadows the field, so the payload below is assigned through
        // this.data.
        int dataSize = Convertor.byteArrayToInt32LE(Arrays.copyOfRange(data, 28, 32));
        // Rejects a negative length or one that reaches past the buffer: with a 100-byte buffer,
        // 68 is accepted and 69 throws. A buffer under 32 bytes gets zero-padded header reads and
        // a negative limit, so even a length of 0 throws. Bytes after the payload are ignored.
        if (dataSize < 0 || dataSize > data.length - 32) {
            throw new IllegalArgumentException("Invalid video data size: " + dataSize);
        }
        this.data = Arrays.copyOfRange(data, 32, 32 + dataSize);
    }

    @Override
    protected byte[] serializeStreamer() {
        // The length prefix is taken from data.length, so it always matches the payload written
        // after it.
        return Convertor.concatAll(
                Convertor.convertToLE(flags),
                Convertor.convertToLE(frameId),
                Convertor.convertToLE(timestamp),
                Convertor.convertToLE(totalSize),
                Convertor.convertToLE(packetCount),
                Convertor.convertToLE(offset),
                Convertor.int32ToByteArrayLE(data.length),
                data
        );
    }

    @Override
    public String toString() {
        return "VideoData{" +
                "flags=" + Convertor.bytesToHex(flags) +
                ", frameId=" + Convertor.byteArrayToInt32(frameId) +
                ", timestamp=" + Convertor.bytesToHex(timestamp) +
                ", totalSize=" + Convertor.byteArrayToInt32(totalSize) +
                ", packetCount=" + Convertor.byteArrayToInt32(packetCount) +
                ", offset=" + Convertor.byteArrayToInt32(offset) +
                ", DataLength=" + data.length +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Convertor.byteArrayToInt32(streamerSize) +
                "\n" +
                ", data=" + Convertor.bytesToHex(data) +
                '}';
    }
}
