/*
 * Lists the channel control types with their codes 2 to 4; get scans values() and returns null for
 * any other code, including 0 and 1.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum ChannelControlType {
    CREATE(0x02),
    OPEN(0x03),
    CLOSE(0x04);

    private final int value;

    ChannelControlType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ChannelControlType get(int value) {
        for (ChannelControlType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
