package com.brilerel.XboxOneController.remote.enums;

import com.brilerel.XboxOneController.remote.common.Convertor;

public enum DeviceType {
    UNKNOWN(0),
    XBOX_ONE(1),
    XBOX_360(2),
    WINDOWS_DESKTOP(3),
    WINDOWS_STORE(4),
    WINDOWS_PHONE(5),
    IPHONE(6),
    IPAD(7),
    ANDROID(8);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    // One byte: the messages put the high byte of the uint16 type before it themselves
    public byte[] getValue() {
        return new byte[]{(byte) value};
    }

    public static DeviceType get(byte[] value) {
        int type = Convertor.byteArrayToInt(value);
        for (DeviceType deviceType : values()) {
            if (deviceType.value == type) {
                return deviceType;
            }
        }
        return null;
    }
}
