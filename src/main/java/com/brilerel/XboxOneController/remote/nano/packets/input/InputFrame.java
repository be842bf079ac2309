/*
 * Holds one input frame message and converts it to and from its payload bytes: a 4-byte frame id,
 * two 8-byte timestamps, then button, analogue and extension sections that are parsed and written
 * by their own objects. The scalar fields are kept as byte arrays that pass through
 * Convertor.convertToLE on both read and write. The sections are written back in the same order
 * they are read.
 */
package com.brilerel.XboxOneController.remote.nano.packets.input;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.InputPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.sql.Timestamp;
import java.util.Arrays;

public class InputFrame extends StreamerMessage {
    public byte[] frameId;
    public byte[] timestamp;
    public byte[] createdTimestamp;
    public InputButtons buttons;
    public InputAnalogue analogue;
    public InputExtension extension;

    /**
     * Creates empty section objects because deserializeStreamer calls deserialize on the existing
     * buttons, analogue and extension instead of building new ones, so those three must be
     * non-null before parsing.
     */
    public InputFrame() {
        super(Convertor.int32ToByteArray(InputPayloadType.FRAME.getValue()));
        buttons = new InputButtons();
        analogue = new InputAnalogue();
        extension = new InputExtension();
    }

    public InputFrame(byte[] frameId, byte[] timestamp, byte[] createdTimestamp, InputButtons buttons, InputAnalogue analogue, InputExtension extension) {
        super(Convertor.int32ToByteArray(InputPayloadType.FRAME.getValue()));
        this.frameId = frameId;
        this.timestamp = timestamp;
        this.createdTimestamp = createdTimestamp;
        this.buttons = buttons;
        this.analogue = analogue;
        this.extension = extension;
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        // Fixed layout: bytes 0-4 hold the frame id, and 4-12 and 12-20 the two timestamps.
        // Arrays.copyOfRange pads with zeros when the buffer ends before an end offset, and throws
        // when it ends before a start offset.
        frameId = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));
        timestamp = Convertor.convertToLE(Arrays.copyOfRange(data, 4, 12));
        createdTimestamp = Convertor.convertToLE(Arrays.copyOfRange(data, 12, 20));
        // Each section receives everything from its start to the end of the buffer, and the fixed
        // starts 20, 36 and 50 assume that buttons span 16 bytes and analogue 14.
        buttons.deserialize(Arrays.copyOfRange(data, 20, data.length));
        analogue.deserialize(Arrays.copyOfRange(data, 36, data.length));
        extension.deserialize(Arrays.copyOfRange(data, 50, data.length));
    }

    @Override
    protected byte[] serializeStreamer() {
        return Convertor.concatAll(
                Convertor.convertToLE(frameId),
                Convertor.convertToLE(timestamp),
                Convertor.convertToLE(createdTimestamp),
                buttons.serialize(),
                analogue.serialize(),
                extension.serialize()
        );
    }

    @Override
    public String toString() {
        // Both timestamps are shown through java.sql.Timestamp, which reads the 64-bit value as
        // milliseconds since the epoch.
        return "InputFrame{" +
                "frameId (bytes)=" + Convertor.bytesToHex(frameId) +
                ", frameId=" + Convertor.byteArrayToInt32(frameId) +
                ", timestamp=" + new Timestamp(Convertor.byteArrayToInt64(timestamp)) +
                ", createdTimestamp=" + new Timestamp(Convertor.byteArrayToInt64(createdTimestamp)) +
                ", buttons=" + buttons +
                ", analogue=" + analogue +
                ", extension=" + extension +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Convertor.bytesToHex(streamerSize) +
                '}';
    }
}
