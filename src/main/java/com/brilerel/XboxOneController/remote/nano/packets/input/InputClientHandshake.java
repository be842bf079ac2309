/*
 * Models the input channel's client-handshake message, whose body is a 4-byte maximum touch count
 * followed by an 8-byte reference timestamp. The handshake payload type is passed to
 * StreamerMessage as a 4-byte int32 array. deserializeStreamer and serializeStreamer move the two
 * fields in that order.
 */
package com.brilerel.XboxOneController.remote.nano.packets.input;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.InputPayloadType;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessage;

import java.util.Arrays;

public class InputClientHandshake extends StreamerMessage {

    public byte[] maxTouches;
    public byte[] referenceTimestamp;

    public InputClientHandshake() {
        // Leaves both fields null until deserializeStreamer or the other constructor sets them.
        super(Convertor.int32ToByteArray(InputPayloadType.CLIENT_HANDSHAKE.getValue()));
    }

    public InputClientHandshake(byte[] maxTouches, byte[] referenceTimestamp) {
        super(Convertor.int32ToByteArray(InputPayloadType.CLIENT_HANDSHAKE.getValue()));
        this.maxTouches = maxTouches;
        this.referenceTimestamp = referenceTimestamp;
    }

    @Override
    protected void deserializeStreamer(byte[] data) {
        int start = 0;
        // Reads bytes 0–3 and then bytes 4–11, so a full body is 12 bytes.
        int end = start + 4;
        maxTouches = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
        start = end;
        end = start + 8;
        referenceTimestamp = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
    }

    @Override
    protected byte[] serializeStreamer() {
        // Writes maxTouches before referenceTimestamp, converting both with convertToLE as the
        // read side does.
        return Convertor.concatAll(Convertor.convertToLE(maxTouches), Convertor.convertToLE(referenceTimestamp));
    }

    public byte[] getMaxTouches() {
        return maxTouches;
    }

    public byte[] getReferenceTimestamp() {
        return referenceTimestamp;
    }

    @Override
    public String toString() {
        // Shows maxTouches as an int32 and the timestamp and inherited size bytes as hex.
        return "InputClientHandshake{" +
                "maxTouches=" + Convertor.byteArrayToInt32(maxTouches) +
                ", referenceTimestamp=" + Convertor.bytesToHex(referenceTimestamp) +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", streamerSize=" + Convertor.bytesToHex(streamerSize) +
                '}';
    }
}
