/*
 * Builds and parses the client's video handshake: a 4-byte initial frame id followed by the
 * requested video format, whose encoding is handled by VideoFormat.
 */
package com.brilerel.XboxOneController.remote.nano.packets.video;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.VideoPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.util.Arrays;

public class VideoClientHandshake extends StreamerMessage {
    public byte[] initialFrameId;
    public VideoFormat requestedFormat;

    /**
     * The int frame id is stored through int32ToByteArray and only passes through convertToLE when
     * it is serialized.
     */
    public VideoClientHandshake(int initialFrameId, VideoFormat requestedFormat) {
        super(Convertor.int32ToByteArray(VideoPayloadType.CLIENT_HANDSHAKE.getValue()));
        this.initialFrameId = Convertor.int32ToByteArray(initialFrameId);
        this.requestedFormat = requestedFormat;
    }

    public VideoClientHandshake() {
        super(Convertor.int32ToByteArray(VideoPayloadType.CLIENT_HANDSHAKE.getValue()));
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        initialFrameId = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));

        // All bytes after the frame id go to VideoFormat, which reads 16 bytes, or 36 for RGB, and
        // ignores the rest.
        requestedFormat = new VideoFormat(Arrays.copyOfRange(data, 4, data.length));
    }

    @Override
    protected byte[] serializeStreamer() {
        // requestedFormat must be set, so an instance made with the no-argument constructor needs
        // deserializeStreamer to run first.
        return Convertor.concatAll(
                Convertor.convertToLE(initialFrameId),
                requestedFormat.serialize()
        );
    }

    @Override
    public String toString() {
        return "VideoClientHandshake{" +
                "initialFrameId=" + Convertor.bytesToHex(initialFrameId) +
                ", requestedFormat=" + requestedFormat +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Convertor.bytesToHex(streamerSize) +
                '}';
    }
}
