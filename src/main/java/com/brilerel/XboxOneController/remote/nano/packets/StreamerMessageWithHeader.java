/*
 * Swaps the size field of StreamerMessage for a ten-byte ControlHeader, so here the payload is
 * whatever follows the control header up to the end of the data.
 */
package com.brilerel.XboxOneController.remote.nano.packets;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.ControlOpCode;

import java.util.Arrays;

/**
 * Control protocol message: streamer header with payload type 0, control header, payload (no size field).
 */
public abstract class StreamerMessageWithHeader extends StreamerMessage {
    protected ControlHeader controlHeader;

    public StreamerMessageWithHeader(ControlOpCode opCode) {
        super(Convertor.int32ToByteArray(0));
        this.controlHeader = new ControlHeader(opCode);
    }

    @Override
    public void deserialize(byte[] data) {
        int offset = streamerHeader.deserialize(data);
        controlHeader.deserialize(Arrays.copyOfRange(data, offset, offset + ControlHeader.SIZE));
        deserializeStreamer(Arrays.copyOfRange(data, offset + ControlHeader.SIZE, data.length));
    }

    @Override
    public byte[] serialize() {
        // Copies the streamer header's previous sequence into the control header just before
        // writing, so a value read by deserialize is replaced here.
        controlHeader.setPreviousSequence(streamerHeader.getPreviousSequenceNumber());
        return Convertor.concatAll(streamerHeader.serialize(), controlHeader.serialize(), serializeStreamer());
    }
}
