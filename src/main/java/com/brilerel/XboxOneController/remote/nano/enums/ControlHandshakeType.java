/*
 * Pairs SYN with code 0 and ACK with code 1; get returns null for any other code, so callers must
 * handle an unknown byte.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum ControlHandshakeType {
    SYN(0x00),
    ACK(0x01);

    private final int value;

    ControlHandshakeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ControlHandshakeType get(int value) {
        for (ControlHandshakeType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
