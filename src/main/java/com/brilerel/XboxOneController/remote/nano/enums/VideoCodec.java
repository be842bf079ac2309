/*
 * Numbers the video codecs H264, YUV and RGB as 0, 1 and 2; get scans values() and returns null
 * for any other number.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum VideoCodec {
    H264(0x00),
    YUV(0x01),
    RGB(0x02);

    private final int value;

    VideoCodec(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static VideoCodec get(int value) {
        for (VideoCodec item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
