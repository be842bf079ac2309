/*
 * Gives each video control flag its own bit, from 0x04 to 0x80, so several flags can be OR-ed into
 * one value.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum VideoControlFlags {
    REQUEST_KEYFRAME(0x04),
    START_STREAM(0x08),
    STOP_STREAM(0x10),
    QUEUE_DEPTH(0x20),
    LOST_FRAMES(0x40),
    LAST_DISPLAYED_FRAME(0x80);

    private final int value;

    VideoControlFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
