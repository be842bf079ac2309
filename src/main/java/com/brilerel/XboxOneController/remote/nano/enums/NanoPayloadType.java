/*
 * Maps RTP payload type codes to constants; each code fits in seven bits, as RtpHeader masks and
 * writes them, and get returns null for any unlisted code.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum NanoPayloadType {
    STREAMER(0x23),
    CONTROL_HANDSHAKE(0x60),
    CHANNEL_CONTROL(0x61),
    UDP_HANDSHAKE(0x64);

    private final int value;

    NanoPayloadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NanoPayloadType get(int value) {
        for (NanoPayloadType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
