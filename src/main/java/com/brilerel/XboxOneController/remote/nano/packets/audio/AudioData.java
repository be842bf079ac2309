/*
 * Audio frame message with the DATA payload type. Its payload is a fixed 20-byte prefix of flags
 * (4 bytes), frame ID (4), timestamp (8) and a 32-bit data length, followed by that many bytes of
 * encoded audio. deserializeStreamer walks these fixed offsets and uses the length field to cut
 * out the audio bytes. serializeStreamer rebuilds the prefix and takes the length from data.length
 * rather than from any stored value.
 */
package com.brilerel.XboxOneController.remote.nano.packets.audio;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.AudioPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.util.Arrays;

public class AudioData extends StreamerMessage {

    public byte[] flags;
    public byte[] frameId;
    public byte[] timestamp;
    public byte[] data;

    public AudioData() {
        super(Convertor.int32ToByteArray(AudioPayloadType.DATA.getValue()));
    }

    public AudioData(byte[] flags, byte[] frameId, byte[] timestamp, byte[] data) {
        super(Convertor.int32ToByteArray(AudioPayloadType.DATA.getValue()));
        this.flags = flags;
        this.frameId = frameId;
        this.timestamp = timestamp;
        this.data = new byte[data.length];
        this.data = data;
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        this.flags = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));
        this.frameId = Convertor.convertToLE(Arrays.copyOfRange(data, 4, 8));
        this.timestamp = Convertor.convertToLE(Arrays.copyOfRange(data, 8, 16));

        // Example: a length field of 960 makes the audio span payload offsets 20 to 980. Bytes
        // after that are ignored, and Arrays.copyOfRange pads with zeros if the payload is
        // shorter.
        int dataLength = Convertor.byteArrayToInt32LE(Arrays.copyOfRange(data, 16, 20));

        this.data = new byte[dataLength];
        this.data = Arrays.copyOfRange(data, 20, 20 + dataLength);
    }

    @Override
    protected byte[] serializeStreamer() {
        // The audio bytes are appended exactly as stored, unlike the three header fields, which go
        // through convertToLE.
        return Convertor.concatAll(
                Convertor.convertToLE(flags),
                Convertor.convertToLE(frameId),
                Convertor.convertToLE(timestamp),
                Convertor.int32ToByteArrayLE(data.length),
                data
        );
    }

    @Override
    public String toString() {
        return "AudioData{" +
                "flags=" + Convertor.bytesToHex(flags) +
                ", frameId (bytes)=" + Convertor.bytesToHex(frameId) +
                ", frameId=" + Convertor.byteArrayToInt32(frameId) +
                ", timestamp=" + Convertor.bytesToHex(timestamp) +
                ", DataLength=" + data.length +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Convertor.bytesToHex(streamerSize) +
                '}';

    }
}
