/*
 * Server side of the audio handshake, with the SERVER_HANDSHAKE payload type. Its payload is a
 * 4-byte protocol version, an 8-byte reference timestamp, a 32-bit format count and then that many
 * AudioFormat entries packed back to back. Because each entry is 12 or 20 bytes depending on its
 * codec, deserializeStreamer advances by each parsed format's getOffset() instead of by a fixed
 * stride. serializeStreamer writes the count from the list size and appends each format's
 * serialize output in list order.
 */
package com.brilerel.XboxOneController.remote.nano.packets.audio;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.AudioPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioServerHandshake extends StreamerMessage {

    public byte[] protocolVersion;
    public byte[] referenceTimestamp;
    /**
     * Initialized at declaration so both constructors and deserializeStreamer can append to it;
     * deserializing adds to any entries already present.
     */
    public List<AudioFormat> formats = new ArrayList<>();

    public AudioServerHandshake() {
        super(Convertor.int32ToByteArray(AudioPayloadType.SERVER_HANDSHAKE.getValue()));
    }

    public AudioServerHandshake(byte[] protocolVersion, byte[] referenceTimestamp, List<AudioFormat> formats) {
        super(Convertor.int32ToByteArray(AudioPayloadType.SERVER_HANDSHAKE.getValue()));
        this.protocolVersion = protocolVersion;
        this.referenceTimestamp = referenceTimestamp;
        // Copies the entries into this object's own list, so later additions to or removals from
        // the caller's list do not affect it.
        this.formats.addAll(formats);
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        this.protocolVersion = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));
        this.referenceTimestamp = Convertor.convertToLE(Arrays.copyOfRange(data, 4, 12));

        // The header occupies bytes 0–15, so the first format begins at offset 16.
        int formatCount = Convertor.byteArrayToInt32LE(Arrays.copyOfRange(data, 12, 16));

        int offset = 16;
        // Parse n AudioFormat
        for (int index = 0; index < formatCount; index++) {
            // Each format is given everything from offset to the end and reads only what its codec
            // needs. Example: a PCM entry followed by a non-PCM entry puts the second entry at
            // 16+20=36 and moves offset to 48 after it.
            AudioFormat parsedFormat = new AudioFormat(Arrays.copyOfRange(data, offset, data.length));
            formats.add(parsedFormat);
            offset += parsedFormat.getOffset();
        }
    }

    @Override
    protected byte[] serializeStreamer() {
        byte[] data = Convertor.concatAll(
                Convertor.convertToLE(this.protocolVersion),
                Convertor.convertToLE(this.referenceTimestamp),
                Convertor.int32ToByteArrayLE(formats.size())
        );

        for (AudioFormat format : formats) {
            data = Convertor.concatAll(data, format.serialize());
        }

        return data;
    }

    public byte[] getProtocolVersion() {
        return protocolVersion;
    }

    public byte[] getReferenceTimestamp() {
        return referenceTimestamp;
    }

    public List<AudioFormat> getFormats() {
        return formats;
    }

    @Override
    public String toString() {
        return "AudioServerHandshake{" +
                "protocolVersion=" + Convertor.byteArrayToInt32(protocolVersion) +
                ", referenceTimestamp=" + Convertor.bytesToHex(referenceTimestamp) +
                ", formats=" + Arrays.toString(formats.toArray()) +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Convertor.bytesToHex(streamerSize) +
                '}';
    }
}
