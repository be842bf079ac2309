package com.brilerel.XboxOneController.remote.enums;

import java.nio.ByteBuffer;

public enum DeviceCapabilities {
    SUPPORTS_NONE(0L),
    SUPPORTS_STREAMING(1L),
    SUPPORTS_AUDIO(2L),
    SUPPORTS_ACCELEROMETER(4L),
    SUPPORTS_COMPASS(8L),
    SUPPORTS_GYROMETER(16L),
    SUPPORTS_INCLINOMETER(32L),
    SUPPORTS_ORIENTATION(64L),
    SUPPORTS_ALL(-1L);

    private final long value;

    DeviceCapabilities(long value) {
        this.value = value;
    }

    // uint64, big-endian
    public byte[] getValue() {
        return ByteBuffer.allocate(8).putLong(value).array();
    }
}
