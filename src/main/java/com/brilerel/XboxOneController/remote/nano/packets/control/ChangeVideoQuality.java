/*
 * Models the change-video-quality control message, whose body is six 4-byte values with no known
 * meaning. The opcode is passed to the superclass on construction. deserializeStreamer cuts the
 * values from the payload in order, and serializeStreamer writes them back in the same order, so a
 * parsed message re-serializes to the same 24-byte body layout.
 */
package com.brilerel.XboxOneController.remote.nano.packets.control;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.ControlOpCode;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessageWithHeader;

import java.util.Arrays;

public class ChangeVideoQuality extends StreamerMessageWithHeader {
    public byte[] unknown1, unknown2, unknown3;
    public byte[] unknown4, unknown5, unknown6;

    /**
     * Leaves all six fields null until deserializeStreamer fills them.
     */
    public ChangeVideoQuality() {
        super(ControlOpCode.CHANGE_VIDEO_QUALITY);
    }

    /**
     * Stores the given arrays as they are; each should hold four bytes to match the layout
     * deserializeStreamer reads.
     */
    public ChangeVideoQuality(byte[] unknown1, byte[] unknown2, byte[] unknown3, byte[] unknown4, byte[] unknown5, byte[] unknown6) {
        super(ControlOpCode.CHANGE_VIDEO_QUALITY);
        this.unknown1 = unknown1;
        this.unknown2 = unknown2;
        this.unknown3 = unknown3;
        this.unknown4 = unknown4;
        this.unknown5 = unknown5;
        this.unknown6 = unknown6;
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        // Moves a cursor in 4-byte steps, so the fields sit at offsets 0, 4, 8, 12, 16 and 20 and
        // a full body is 24 bytes. copyOfRange throws if start passes data.length, but pads with
        // zeros if only end does.
        int start = 0;
        int end = start + 4;
        unknown1 = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
        start = end;
        end = start + 4;
        unknown2 = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
        start = end;
        end = start + 4;
        unknown3 = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
        start = end;
        end = start + 4;
        unknown4 = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
        start = end;
        end = start + 4;
        unknown5 = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
        start = end;
        end = start + 4;
        unknown6 = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
    }

    @Override
    protected byte[] serializeStreamer() {
        // Each field goes through convertToLE again, the same conversion used when reading, and
        // the results are joined in field order.
        return Convertor.concatAll(Convertor.convertToLE(unknown1), Convertor.convertToLE(unknown2), Convertor.convertToLE(unknown3), Convertor.convertToLE(unknown4), Convertor.convertToLE(unknown5), Convertor.convertToLE(unknown6));
    }

    @Override
    public String toString() {
        // Prints each field as a 32-bit integer through byteArrayToInt32, next to the inherited
        // channel and header objects.
        return "ChangeVideoQuality{" +
                "unknown1=" + Convertor.byteArrayToInt32(unknown1) +
                ", unknown2=" + Convertor.byteArrayToInt32(unknown2) +
                ", unknown3=" + Convertor.byteArrayToInt32(unknown3) +
                ", unknown4=" + Convertor.byteArrayToInt32(unknown4) +
                ", unknown5=" + Convertor.byteArrayToInt32(unknown5) +
                ", unknown6=" + Convertor.byteArrayToInt32(unknown6) +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", controlHeader=" + controlHeader +
                '}';
    }
}
