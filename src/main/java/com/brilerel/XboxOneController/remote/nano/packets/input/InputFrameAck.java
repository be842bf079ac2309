/*
 * Carries the acknowledgement of one input frame. Its whole payload is the 4-byte id of the
 * acknowledged frame, held as a byte array and passed through Convertor.convertToLE when read and
 * written.
 */
package com.brilerel.XboxOneController.remote.nano.packets.input;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.InputPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.util.Arrays;

public class InputFrameAck extends StreamerMessage {
    public byte[] ackedFrame;

    public InputFrameAck() {
        super(Convertor.int32ToByteArray(InputPayloadType.FRAME_ACK.getValue()));
    }

    public InputFrameAck(byte[] ackedFrame) {
        super(Convertor.int32ToByteArray(InputPayloadType.FRAME_ACK.getValue()));
        this.ackedFrame = ackedFrame;
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        // Only the first four bytes are read, and anything after them is ignored.
        ackedFrame = Convertor.convertToLE(Arrays.copyOfRange(data, 0, 4));
    }

    @Override
    protected byte[] serializeStreamer() {
        return Convertor.convertToLE(ackedFrame);
    }

    @Override
    public String toString() {
        // streamerSize is printed here as a decimal list of bytes, while ackedFrame is printed in
        // hex.
        return "InputFrameAck{" +
                "ackedFrame=" + Convertor.bytesToHex(ackedFrame) +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Arrays.toString(streamerSize) +
                '}';
    }
}
