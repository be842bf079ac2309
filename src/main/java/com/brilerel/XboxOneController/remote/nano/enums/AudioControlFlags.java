/*
 * Flags of the audio control message. get matches one exact value, so a combined value such as
 * 0x18 (START_STREAM with STOP_STREAM) returns null, as does any unknown value.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum AudioControlFlags {
    REINITIALIZE(0x02),
    START_STREAM(0x08),
    STOP_STREAM(0x10);

    private final int value;

    AudioControlFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AudioControlFlags get(int value) {
        for (AudioControlFlags item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
