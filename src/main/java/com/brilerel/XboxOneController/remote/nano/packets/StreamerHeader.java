/*
 * Reads and writes the streamer header, whose length depends on bit 0 of flags: 8 bytes (flags,
 * packet type) when the bit is clear and 16 bytes (flags, sequence, previous sequence, packet
 * type) when it is set. deserialize returns that length so StreamerMessage knows where its size
 * field starts. serialize picks its layout from the same bit, so the flags decide the form in both
 * directions.
 */
package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.common.Convertor;

import java.util.Arrays;

/**
 * Streamer header (little-endian on the wire): flags, then sequence number and previous
 * sequence number when flag GOT_SEQ_AND_PREV is set (TCP), then the streamer payload type.
 * Values are kept as big-endian byte arrays.
 */
public class StreamerHeader {
    public static final int GOT_SEQ_AND_PREV = 0x01;
    // Flags the TCP side uses: GOT_SEQ_AND_PREV | 0x02
    public static final int TCP_FLAGS = 0x03;

    /**
     * A new header has flags 0 and so writes the short 8-byte form until setFlags sets bit 0, for
     * example with TCP_FLAGS.
     */
    private byte[] flags = Convertor.int32ToByteArray(0);
    private byte[] sequenceNumber = Convertor.int32ToByteArray(0);
    private byte[] previousSequenceNumber = Convertor.int32ToByteArray(0);
    private byte[] packetType;

    public StreamerHeader(byte[] packetType) {
        this.packetType = packetType;
    }

    private boolean hasSequence() {
        // Only bit 0 counts: flags 1 and TCP_FLAGS (3) both select the long form, while flags 2
        // does not.
        return (Convertor.byteArrayToInt32(flags) & GOT_SEQ_AND_PREV) != 0;
    }

    // Returns the number of bytes read
    public int deserialize(byte[] data) {
        flags = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));
        // Worked example: with flags 0 the packet type is read from bytes 4 to 7 and 8 is
        // returned; with flags 3 the sequence comes from 4 to 7, the previous sequence from 8 to
        // 11, the type from 12 to 15, and 16 is returned.
        int offset = 4;
        if (hasSequence()) {
            // When the bit is clear, these two fields keep whatever values they held before rather
            // than being reset.
            sequenceNumber = Convertor.convertToLE(Arrays.copyOfRange(data, 4, 8));
            previousSequenceNumber = Convertor.convertToLE(Arrays.copyOfRange(data, 8, 12));
            offset = 12;
        }
        packetType = Convertor.convertToLE(Arrays.copyOfRange(data, offset, offset + 4));
        return offset + 4;
    }

    public byte[] serialize() {
        if (hasSequence()) {
            return Convertor.concatAll(
                    Convertor.convertToLE(flags),
                    Convertor.convertToLE(sequenceNumber),
                    Convertor.convertToLE(previousSequenceNumber),
                    Convertor.convertToLE(packetType));
        }
        return Convertor.concatAll(Convertor.convertToLE(flags), Convertor.convertToLE(packetType));
    }

    public byte[] getFlags() {
        return flags;
    }

    public void setFlags(byte[] flags) {
        this.flags = flags;
    }

    public byte[] getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(byte[] sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public byte[] getPreviousSequenceNumber() {
        return previousSequenceNumber;
    }

    public void setPreviousSequenceNumber(byte[] previousSequenceNumber) {
        this.previousSequenceNumber = previousSequenceNumber;
    }

    public byte[] getPacketType() {
        return packetType;
    }

    @Override
    public String toString() {
        return "StreamerHeader{" +
                "flags=" + Convertor.byteArrayToInt32(flags) +
                ", sequenceNumber=" + Convertor.byteArrayToInt32(sequenceNumber) +
                ", previousSequenceNumber=" + Convertor.byteArrayToInt32(previousSequenceNumber) +
                ", packetType=" + Convertor.byteArrayToInt32(packetType) +
                '}';
    }
}
