/*
 * Maps video payload codes 1 to 4, the same codes AudioPayloadType uses, to constants; get returns
 * null for any unknown code.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum VideoPayloadType {
    SERVER_HANDSHAKE(0x01),
    CLIENT_HANDSHAKE(0x02),
    CONTROL(0x03),
    DATA(0x04);

    private final int value;

    VideoPayloadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static VideoPayloadType get(int value) {
        for (VideoPayloadType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
