/*
 * Audio codecs with their numbers. get scans values() for an exact match and returns null for any
 * unlisted number, such as 0x03.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum AudioCodec {
    Opus(0x00),
    AAC(0x01),
    PCM(0x02);

    private final int value;

    AudioCodec(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AudioCodec get(int value) {
        for (AudioCodec item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
