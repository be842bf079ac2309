package com.brilerel.XboxOneController.remote.enums;

public enum GamepadButtons {
    CLEAR(0x0000),
    NEXUS(0x0002),
    MENU(0x0004),
    VIEW(0x0008),
    A(0x0010),
    B(0x0020),
    X(0x0040),
    Y(0x0080),
    DPAD_UP(0x0100),
    DPAD_DOWN(0x0200),
    DPAD_LEFT(0x0400),
    DPAD_RIGHT(0x0800),
    LEFT_SHOULDER(0x1000),
    RIGHT_SHOULDER(0x2000),
    LEFT_THUMBSTICK(0x4000),
    RIGHT_THUMBSTICK(0x8000);

    private final int value;

    GamepadButtons(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
