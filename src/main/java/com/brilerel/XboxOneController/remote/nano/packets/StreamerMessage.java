/*
 * Puts a four-byte size field between the streamer header and the subclass's payload, so the
 * payload length is read from the data rather than taken from the end of the buffer. Every
 * instance carries an RTP header of payload type STREAMER.
 */
package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;

import java.util.Arrays;

/**
 * Streamer payload: streamer header, streamer payload size (uint32 LE), streamer payload.
 */
public abstract class StreamerMessage extends NanoPacket implements IStreamerMessage {
    protected StreamerHeader streamerHeader;
    protected byte[] streamerSize;

    public StreamerMessage(byte[] streamerType) {
        this.header = new RtpHeader(NanoPayloadType.STREAMER);
        this.streamerHeader = new StreamerHeader(streamerType);
        this.streamerSize = Convertor.int32ToByteArray(0);
    }

    @Override
    public void deserialize(byte[] data) {
        int offset = streamerHeader.deserialize(data);
        streamerSize = Convertor.convertToLE(Arrays.copyOfRange(data, offset, offset + 4));
        offset += 4;
        // The payload ends at the stated size, not at the end of data; with a flags-0 header the
        // size sits at bytes 8 to 11 and the payload starts at 12.
        deserializeStreamer(Arrays.copyOfRange(data, offset, offset + Convertor.byteArrayToInt32(streamerSize)));
    }

    @Override
    public byte[] serialize() {
        // The payload is built first so its length can go into streamerSize before the size field
        // is written.
        byte[] payload = serializeStreamer();
        streamerSize = Convertor.int32ToByteArray(payload.length);
        return Convertor.concatAll(streamerHeader.serialize(), Convertor.convertToLE(streamerSize), payload);
    }

    protected abstract void deserializeStreamer(byte[] data);

    protected abstract byte[] serializeStreamer();

    @Override
    public StreamerHeader getStreamerHeader() {
        return streamerHeader;
    }
}
