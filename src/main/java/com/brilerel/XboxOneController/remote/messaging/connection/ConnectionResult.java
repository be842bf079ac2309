/*
 * Result codes of a connection response, each one byte, with a lookup from the two-byte field read
 * off the wire.
 */
package com.brilerel.XboxOneController.remote.messaging.connection;

import com.brilerel.XboxOneController.remote.common.Convertor;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ConnectionResult
{
    SUCCESS(new byte[] { 0x00 }),
    PENDING(new byte[] { 0x01 }),
    FAILURE_UNKNOWN(new byte[] { 0x02 }),
    FAILURE_ANONYMOUS_CONNECTIONS_DISABLED(new byte[] { 0x03 }),
    FAILURE_DEVICE_LIMIT_EXCEEDED(new byte[] { 0x04 }),
    FAILURE_SMART_GLASS_DISABLED(new byte[] { 0x05 }),
    FAILURE_USER_AUTH_FAILED(new byte[] { 0x06 }),
    FAILURE_USER_SIGN_IN_FAILED(new byte[] { 0x07 }),
    FAILURE_USER_SIGN_IN_TIME_OUT(new byte[] { 0x08 }),
    FAILURE_USER_SIGN_IN_REQUIRED(new byte[] { 0x09 });



    private final byte[] value;
    ConnectionResult(byte[] value) {
        this.value = value;
    }

    public byte[] getValue()
    {
        return this.value;
    }

    private static final Map<String, ConnectionResult> lookup = new HashMap<String, ConnectionResult>();

    static
    {
        for (ConnectionResult s : EnumSet.allOf(ConnectionResult.class)) {
            // Each key puts "00" before the one-byte code, so a two-byte field such as 00 06 maps
            // to FAILURE_USER_AUTH_FAILED, while a field whose first byte is not zero matches
            // nothing.
            lookup.put("00" + Convertor.bytesToHex(s.getValue()), s);
        }
    }

    public static ConnectionResult get(byte[] valData)
    {
        // Returns null when no key matches.
        return lookup.get(Convertor.bytesToHex(valData));
    }

}
