/*
 * Client side of the audio handshake: a streamer message tagged with the CLIENT_HANDSHAKE payload
 * type that carries a 4-byte initial frame ID followed by one requested AudioFormat.
 * deserializeStreamer splits the payload at byte 4 and hands the rest to AudioFormat, and
 * serializeStreamer writes the same two parts back in that order. The payload type given to the
 * StreamerMessage constructor identifies the message, and the inherited channel and header fields
 * appear in toString.
 */
package com.brilerel.XboxOneController.remote.nano.packets.audio;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.AudioPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.util.Arrays;

public class AudioClientHandshake extends StreamerMessage {
    public byte[] initialFrameID;
    public AudioFormat requestedFormat;

    /**
     * Empty form meant to be filled by deserializeStreamer; initialFrameID stays null until then,
     * so deserializeStreamer has to run before serializeStreamer or toString.
     */
    public AudioClientHandshake() {
        super(Convertor.int32ToByteArray(AudioPayloadType.CLIENT_HANDSHAKE.getValue()));
        this.requestedFormat = new AudioFormat();
    }

    public AudioClientHandshake(int initialFrameID, AudioFormat audioFormat) {
        super(Convertor.int32ToByteArray(AudioPayloadType.CLIENT_HANDSHAKE.getValue()));
        this.initialFrameID = Convertor.int32ToByteArray(initialFrameID);
        this.requestedFormat = audioFormat;
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        // Bytes 0–3 are the frame ID, and everything from byte 4 on is parsed as the format, whose
        // length depends on its codec (12 bytes, or 20 for PCM).
        this.initialFrameID = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));

        this.requestedFormat = new AudioFormat(Arrays.copyOfRange(data, 4, data.length));
    }

    @Override
    protected byte[] serializeStreamer() {
        return Convertor.concatAll(
                Convertor.convertToLE(this.initialFrameID),
                this.requestedFormat.serialize()
        );
    }

    public AudioFormat getRequestedFormat() {
        return this.requestedFormat;
    }

    public byte[] getInitialFrameID() {
        return initialFrameID;
    }

    @Override
    public String toString() {
        return "AudioClientHandshake{" +
                "InitialFrameID (bytes)=" + Convertor.bytesToHex(initialFrameID) +
                ", InitialFrameID=" + Convertor.byteArrayToInt32(initialFrameID) +
                ", RequestedFormat=" + requestedFormat +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Convertor.bytesToHex(streamerSize) +
                '}';
    }
}
