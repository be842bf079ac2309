/*
 * Maps input payload codes 1 to 4, the two handshakes first, then frame acknowledgement and frame;
 * get returns null when no constant carries the code.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum InputPayloadType {
    SERVER_HANDSHAKE(0x01),
    CLIENT_HANDSHAKE(0x02),
    FRAME_ACK(0x03),
    FRAME(0x04);

    private final int value;

    InputPayloadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static InputPayloadType get(int value) {
        for (InputPayloadType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
