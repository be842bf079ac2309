package com.brilerel.XboxOneController.remote.enums;

import com.brilerel.XboxOneController.remote.common.Convertor;

public enum PairedIdentityState {
    NOT_PAIRED(0),
    PAIRED(1);

    private final int value;

    PairedIdentityState(int value) {
        this.value = value;
    }

    public static PairedIdentityState get(byte[] value) {
        int state = Convertor.byteArrayToInt(value);
        for (PairedIdentityState s : values()) {
            if (s.value == state) {
                return s;
            }
        }
        return null;
    }
}
