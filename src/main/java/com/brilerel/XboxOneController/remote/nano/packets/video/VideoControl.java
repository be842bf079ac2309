/*
 * Encodes and decodes video control messages whose 4-byte flags word decides which optional fields
 * follow: the last displayed frame id plus an 8-byte timestamp, the queue depth, and the first and
 * last lost frame ids. deserializeStreamer walks an offset through the buffer, and
 * serializeStreamer writes the same fields in the same order, so the two must agree on the flag
 * checks. Flags such as start, stop or keyframe request add no payload and appear only in
 * toString.
 */
package com.brilerel.XboxOneController.remote.nano.packets.video;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.FlagsUtils;
import com.brilerel.XboxOneController.remote.nano.enums.VideoControlFlags;
import com.brilerel.XboxOneController.remote.nano.enums.VideoPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class VideoControl extends StreamerMessage {
    /**
     * Fields whose flag is clear are neither read nor written. After parsing they keep whatever
     * value they had before, which is null on a fresh instance.
     */
    public byte[] flags;
    public byte[] lastDisplayedFrameId;
    public byte[] timestamp;
    public byte[] queueDepth;
    public byte[] firstLostFrame;
    public byte[] lastLostFrame;

    public VideoControl() {
        super(Convertor.int32ToByteArray(VideoPayloadType.CONTROL.getValue()));
    }

    public VideoControl(byte[] flags, byte[] lastDisplayedFrameId, byte[] timestamp, byte[] queueDepth, byte[] firstLostFrame, byte[] lastLostFrame) {
        super(Convertor.int32ToByteArray(VideoPayloadType.CONTROL.getValue()));
        this.flags = flags;
        this.lastDisplayedFrameId = lastDisplayedFrameId;
        this.timestamp = timestamp;
        this.queueDepth = queueDepth;
        this.firstLostFrame = firstLostFrame;
        this.lastLostFrame = lastLostFrame;
    }

    /**
     * Builds a message from flags alone, with every optional field zeroed so that serialization
     * works whichever flags are set.
     */
    public VideoControl(byte[] flags) {
        super(Convertor.int32ToByteArray(VideoPayloadType.CONTROL.getValue()));
        this.flags = flags;
        this.lastDisplayedFrameId = Convertor.int32ToByteArray(0);
        this.setTimestamp(0);
        this.queueDepth = Convertor.int32ToByteArray(0);
        this.firstLostFrame = Convertor.int32ToByteArray(0);
        this.lastLostFrame = Convertor.int32ToByteArray(0);
    }

    /**
     * Packs the long most significant byte first, so 0x0102 becomes six zero bytes followed by
     * 0x01 and 0x02.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = new byte[]{
                (byte) (timestamp >> 56),
                (byte) (timestamp >> 48),
                (byte) (timestamp >> 40),
                (byte) (timestamp >> 32),
                (byte) (timestamp >> 24),
                (byte) (timestamp >> 16),
                (byte) (timestamp >> 8),
                (byte) timestamp
        };
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        // offset tracks where the next optional field starts. For example, with QUEUE_DEPTH and
        // LOST_FRAMES set but not LAST_DISPLAYED_FRAME, the queue depth is read from 4-8 and the
        // lost frames from 8-12 and 12-16.
        int offset = 4;
        flags = Convertor.convertToLE(Arrays.copyOfRange(data, 0, offset));
        int flagsInt = Convertor.byteArrayToInt32(flags);
        if(FlagsUtils.isFlagSet(flagsInt, VideoControlFlags.LAST_DISPLAYED_FRAME.getValue())){
            lastDisplayedFrameId = Convertor.convertToLE(Arrays.copyOfRange(data, offset, offset + 4));
            // The fixed 8-16 range for the timestamp equals offset + 4 here, because this branch
            // always starts at offset 4.
            timestamp = Convertor.convertToLE(Arrays.copyOfRange(data, 8, 16));
            offset = 16;
        }
        if(FlagsUtils.isFlagSet(flagsInt, VideoControlFlags.QUEUE_DEPTH.getValue())){
            queueDepth = Convertor.convertToLE(Arrays.copyOfRange(data, offset, offset + 4));

            offset += 4;
        }
        // The lost-frame pair comes last, so offset is not advanced after it.
        if(FlagsUtils.isFlagSet(flagsInt, VideoControlFlags.LOST_FRAMES.getValue())){
            firstLostFrame = Convertor.convertToLE(Arrays.copyOfRange(data, offset, offset + 4));
            lastLostFrame = Convertor.convertToLE(Arrays.copyOfRange(data, offset + 4, offset + 8));
        }
    }

    @Override
    protected byte[] serializeStreamer() {
        // As in parsing, flagsInt is decoded from the stored flags bytes and decides which fields
        // are written. Any field whose flag is set must be non-null.
        int flagsInt = Convertor.byteArrayToInt32(this.flags);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            buffer.write(Convertor.convertToLE(this.flags));
            if(FlagsUtils.isFlagSet(flagsInt, VideoControlFlags.LAST_DISPLAYED_FRAME.getValue())){
                buffer.write(Convertor.convertToLE(this.lastDisplayedFrameId));
                buffer.write(Convertor.convertToLE(this.timestamp));
            }
            if(FlagsUtils.isFlagSet(flagsInt, VideoControlFlags.QUEUE_DEPTH.getValue())){
                buffer.write(Convertor.convertToLE(this.queueDepth));
            }
            if(FlagsUtils.isFlagSet(flagsInt, VideoControlFlags.LOST_FRAMES.getValue())){
                buffer.write(Convertor.convertToLE(this.firstLostFrame));
                buffer.write(Convertor.convertToLE(this.lastLostFrame));
            }
        } catch (IOException e) {
            // OutputStream.write(byte[]) declares IOException, so the catch is required. If it
            // ever fires, the bytes written so far are still returned.
            e.printStackTrace();
        }

        return buffer.toByteArray();
    }

    @Override
    public String toString() {
        // Collects the names of the set flags, each followed by '|' including the last one, for
        // example LAST_DISPLAYED_FRAME|QUEUE_DEPTH|. The names are listed in a different order
        // from the fields on the wire.
        StringBuilder flagsText = new StringBuilder();
        if (FlagsUtils.isFlagSet(Convertor.byteArrayToInt32(flags), VideoControlFlags.LAST_DISPLAYED_FRAME.getValue())) {
            flagsText.append(VideoControlFlags.LAST_DISPLAYED_FRAME);
            flagsText.append("|");
        }
        if (FlagsUtils.isFlagSet(Convertor.byteArrayToInt32(flags), VideoControlFlags.LOST_FRAMES.getValue())) {
            flagsText.append(VideoControlFlags.LOST_FRAMES);
            flagsText.append("|");
        }
        if (FlagsUtils.isFlagSet(Convertor.byteArrayToInt32(flags), VideoControlFlags.QUEUE_DEPTH.getValue())) {
            flagsText.append(VideoControlFlags.QUEUE_DEPTH);
            flagsText.append("|");
        }
        if (FlagsUtils.isFlagSet(Convertor.byteArrayToInt32(flags), VideoControlFlags.STOP_STREAM.getValue())) {
            flagsText.append(VideoControlFlags.STOP_STREAM);
            flagsText.append("|");
        }
        if (FlagsUtils.isFlagSet(Convertor.byteArrayToInt32(flags), VideoControlFlags.START_STREAM.getValue())) {
            flagsText.append(VideoControlFlags.START_STREAM);
            flagsText.append("|");
        }
        if (FlagsUtils.isFlagSet(Convertor.byteArrayToInt32(flags), VideoControlFlags.REQUEST_KEYFRAME.getValue())) {
            flagsText.append(VideoControlFlags.REQUEST_KEYFRAME);
            flagsText.append("|");
        }

        // Unset optional fields print as null instead of hex. The flags appear twice under the
        // same key, first as a number and then as names.
        return "VideoControl{" +
                "flags=" + Convertor.byteArrayToInt32(flags) +
                ", flags=" + flagsText.toString() +
                ", lastDisplayedFrameId=" + (lastDisplayedFrameId != null ? Convertor.bytesToHex(lastDisplayedFrameId) : "null") +
                ", timestamp=" + (timestamp != null ? Convertor.bytesToHex(timestamp) : "null") +
                ", queueDepth=" + (queueDepth != null ? Convertor.bytesToHex(queueDepth) : "null") +
                ", firstLostFrame=" + (firstLostFrame != null ? Convertor.bytesToHex(firstLostFrame) : "null") +
                ", lastLostFrame=" + (lastLostFrame != null ? Convertor.bytesToHex(lastLostFrame) : "null") +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Convertor.bytesToHex(streamerSize) +
                '}';
    }
}
