package com.brilerel.XboxOneController.remote.common;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UuidUtils {
    // 16 bytes in the UUID's big-endian (RFC 4122) order
    public static byte[] asBytes(UUID uuid) {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        return buffer.array();
    }
}
