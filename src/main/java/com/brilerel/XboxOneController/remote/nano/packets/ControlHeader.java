/*
 * Holds the ten-byte control header that StreamerMessageWithHeader places right after the streamer
 * header. deserialize slices it at the fixed offsets 0, 4, 6 and 8, and serialize writes the same
 * four fields back in that order. A new header carries previous sequence 0 and the unknown fields
 * 1 and 1406 until deserialize or setPreviousSequence replaces them.
 */
package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.ControlOpCode;

import java.util.Arrays;

/**
 * Control protocol header (little-endian on the wire): previous sequence number (uint32, a copy of
 * the streamer header's), two uint16 of unknown use (the console sends 1 and 1406), the op code (uint16).
 */
public class ControlHeader {
    /**
     * 4 + 2 + 2 + 2 bytes: previous sequence, the two unknown fields, then the op code.
     */
    public static final int SIZE = 10;

    private byte[] previousSequence = Convertor.int32ToByteArray(0);
    private byte[] unknown1 = Convertor.intToByteArray(1);
    private byte[] unknown2 = Convertor.intToByteArray(1406);
    private ControlOpCode opCode;

    public ControlHeader(ControlOpCode opCode) {
        this.opCode = opCode;
    }

    public void deserialize(byte[] data) {
        previousSequence = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));
        unknown1 = Convertor.convertToLE(Arrays.copyOfRange(data, 4, 6));
        unknown2 = Convertor.convertToLE(Arrays.copyOfRange(data, 6, 8));
        // A code outside 1 to 11 becomes null here, and a later serialize then throws on
        // opCode.getValue().
        opCode = ControlOpCode.get(Convertor.byteArrayToIntLE(Arrays.copyOfRange(data, 8, 10)));
    }

    public byte[] serialize() {
        return Convertor.concatAll(
                Convertor.convertToLE(previousSequence),
                Convertor.convertToLE(unknown1),
                Convertor.convertToLE(unknown2),
                Convertor.intToByteArrayLE(opCode.getValue()));
    }

    public void setPreviousSequence(byte[] previousSequence) {
        this.previousSequence = previousSequence;
    }

    @Override
    public String toString() {
        return "ControlHeader{" +
                "previousSequence=" + Convertor.byteArrayToInt32(previousSequence) +
                ", unknown1=" + Convertor.byteArrayToInt(unknown1) +
                ", unknown2=" + Convertor.byteArrayToInt(unknown2) +
                ", opCode=" + opCode +
                '}';
    }
}
