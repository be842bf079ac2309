/*
 * Holds one realtime telemetry key and value pair as the byte arrays it was given, unchanged;
 * toString reads the key as an int and the value as a 64-bit number.
 */
package com.brilerel.XboxOneController.remote.nano.packets.control;

import com.brilerel.XboxOneController.remote.common.Convertor;

/**
 * One realtime telemetry field: key (uint16), value (uint64)
 */
public class TelemetryField {
    private final byte[] key;
    private final byte[] value;

    public TelemetryField(byte[] key, byte[] value) {
        this.key = key;
        this.value = value;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TelemetryField{" +
                "key=" + Convertor.byteArrayToInt(key) +
                ", value=" + Convertor.byteArrayToInt64(value) +
                '}';
    }
}
