package com.brilerel.XboxOneController.remote.enums;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.FlagsUtils;

import java.util.ArrayList;
import java.util.List;

public enum DeviceFlags {
    ALLOW_CONSOLE_USERS(0x01),
    ALLOW_AUTHENTICATED_USERS(0x02),
    ALLOW_ANONYMOUS_USERS(0x04),
    CERTIFICATE_REQUEST_PENDING(0x08);

    private final int value;

    DeviceFlags(int value) {
        this.value = value;
    }

    public static List<DeviceFlags> fetchFlags(byte[] flagsBytes) {
        int flags = Convertor.byteArrayToInt32(flagsBytes);
        List<DeviceFlags> list = new ArrayList<>();
        for (DeviceFlags flag : values()) {
            if (FlagsUtils.isFlagSet(flags, flag.value)) {
                list.add(flag);
            }
        }
        return list;
    }
}
