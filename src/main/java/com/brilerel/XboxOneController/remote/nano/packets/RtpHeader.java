/*
 * Parses and builds the fixed 12-byte RTP header in front of every Nano payload. deserialize
 * unpacks the first two bytes bit by bit and copies the four multi-byte fields as raw slices, and
 * serialize packs the same fields back in the same order. Unlike the streamer and control headers,
 * these slices are kept in wire order with no byte conversion.
 */
package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;

import java.util.Arrays;

/**
 * RTP header of a Nano packet (12 bytes, big-endian):
 * version (2 bits), padding, extension, CSRC count (4 bits), marker, payload type (7 bits),
 * sequence number (16 bits), timestamp (32 bits), SSRC = connection id (16 bits) + channel id (16 bits).
 */
public class RtpHeader {
    public static final int SIZE = 12;
    private static final int VERSION = 2;

    private int version = VERSION;
    private boolean padding;
    private boolean extension;
    private int csrcCount;
    private boolean marker;
    private NanoPayloadType payloadType;
    /**
     * The setters below store the caller's array itself, so later changes to that array show up in
     * the next serialize.
     */
    private byte[] sequenceNumber = Convertor.intToByteArray(0);
    private byte[] timestamp = Convertor.int32ToByteArray(0);
    private byte[] connectionId = Convertor.intToByteArray(0);
    private byte[] channelId = Convertor.intToByteArray(0);

    public RtpHeader() {
    }

    public RtpHeader(NanoPayloadType payloadType) {
        this.payloadType = payloadType;
    }

    public void deserialize(byte[] data) {
        // The byte is sign-extended before the shift, and the 0x03 mask drops the extended bits;
        // for example, 0x80 gives version 2, no padding or extension and CSRC count 0.
        version = (data[0] >> 6) & 0x03;
        padding = (data[0] & 0x20) != 0;
        extension = (data[0] & 0x10) != 0;
        csrcCount = data[0] & 0x0F;
        marker = (data[1] & 0x80) != 0;
        // The mask drops the marker bit, so 0xA3 gives marker true and STREAMER (0x23); a code
        // that NanoPayloadType does not list leaves payloadType null.
        payloadType = NanoPayloadType.get(data[1] & 0x7F);
        // Only bytes 0 to 11 are read here; anything after them belongs to the payload.
        sequenceNumber = Arrays.copyOfRange(data, 2, 4);
        timestamp = Arrays.copyOfRange(data, 4, 8);
        connectionId = Arrays.copyOfRange(data, 8, 10);
        channelId = Arrays.copyOfRange(data, 10, 12);
    }

    public byte[] serialize() {
        // csrcCount is cut to four bits, so a count of 17 would be written as 1 rather than spill
        // into the flag bits.
        byte first = (byte) ((version << 6) | (padding ? 0x20 : 0) | (extension ? 0x10 : 0) | (csrcCount & 0x0F));
        // payloadType must be non-null here, since getValue is called on it; a null left by
        // deserialize makes this throw.
        byte second = (byte) ((marker ? 0x80 : 0) | (payloadType.getValue() & 0x7F));
        return Convertor.concatAll(new byte[]{first, second}, sequenceNumber, timestamp, connectionId, channelId);
    }

    public NanoPayloadType getPayloadType() {
        return payloadType;
    }

    public boolean isPadding() {
        return padding;
    }

    public void setPadding(boolean padding) {
        this.padding = padding;
    }

    public byte[] getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(byte[] sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public byte[] getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(byte[] timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(byte[] connectionId) {
        this.connectionId = connectionId;
    }

    public byte[] getChannelId() {
        return channelId;
    }

    public void setChannelId(byte[] channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return "RtpHeader{" +
                "version=" + version +
                ", padding=" + padding +
                ", marker=" + marker +
                ", payloadType=" + payloadType +
                ", sequenceNumber=" + Convertor.byteArrayToInt(sequenceNumber) +
                ", timestamp=" + Convertor.bytesToHex(timestamp) +
                ", connectionId=" + Convertor.byteArrayToInt(connectionId) +
                ", channelId=" + Convertor.byteArrayToInt(channelId) +
                '}';
    }
}
