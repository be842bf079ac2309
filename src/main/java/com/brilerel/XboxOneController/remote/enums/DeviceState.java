package com.brilerel.XboxOneController.remote.enums;

public enum DeviceState {
    AVAILABLE,
    UNAVAILABLE
}
