/*
 * Models the realtime-telemetry control message, a 2-byte field count followed by that many
 * entries of a 2-byte id and an 8-byte value. deserializeStreamer reads the count and then loops
 * over id/value pairs, wrapping each pair in a TelemetryField and appending it to the list.
 * serializeStreamer writes the stored count and then the list entries back in the same order.
 */
package com.brilerel.XboxOneController.remote.nano.packets.control;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.ControlOpCode;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerMessageWithHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealtimeTelemetry extends StreamerMessageWithHeader {

    public byte[] fieldCount;
    public List<TelemetryField> telemetryFieldList;

    public RealtimeTelemetry() {
        super(ControlOpCode.REALTIME_TELEMETRY);
        // The list is created here so that deserializeStreamer can append to it directly.
        telemetryFieldList = new ArrayList<TelemetryField>();
    }

    /*
        ushort field count
        per field:
            ushort field id
            ulong field value
     */

    @Override
    protected void deserializeStreamer(byte[] data) {
        int start = 0;
        int end = start + 2;
        fieldCount = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
        start = end;
        end = start + 2;
        // Before the loop the cursor already spans the first 2-byte id, and each pass reads an id
        // and then a value, leaving the cursor on the next id. With a count of 2, ids are read at
        // 2–3 and 12–13 and values at 4–11 and 14–21, so a body is 2 + 10 × count bytes.
        int count = Convertor.byteArrayToInt(fieldCount);
        for (int i = 0; i < count; i++) {
            byte[] key = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
            start = end;
            end = start + 8;
            byte[] value = Convertor.convertToLE(Arrays.copyOfRange(data, start, end));
            start = end;
            end = start + 2;
            TelemetryField telemetryField = new TelemetryField(key, value);
            telemetryFieldList.add(telemetryField);
        }
    }

    @Override
    protected byte[] serializeStreamer() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            // Writes fieldCount as stored rather than the list size, so code that adds fields must
            // keep fieldCount matching the number of entries.
            b.write(Convertor.convertToLE(fieldCount));
            for (TelemetryField field : telemetryFieldList) {
                b.write(Convertor.convertToLE(field.getKey()));
                b.write(Convertor.convertToLE(field.getValue()));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return b.toByteArray();
    }

    @Override
    public String toString() {
        return "RealtimeTelemetry{" +
                "fieldCount=" + Convertor.byteArrayToInt(fieldCount) +
                ", telemetryFieldList=" + Arrays.toString(telemetryFieldList.toArray()) +
                ", channel=" + channel +
                ", header=" + header +
                ", streamerHeader=" + streamerHeader +
                ", controlHeader=" + controlHeader +
                '}';
    }
}
