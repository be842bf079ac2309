/*
 * Codes controller removal as 0 and addition as 1; get finds the constant by linear search and
 * returns null for every other value.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum ControllerEventType {
    Removed(0x00),
    Added(0x01);

    private final int value;

    ControllerEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ControllerEventType get(int value) {
        for (ControllerEventType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
