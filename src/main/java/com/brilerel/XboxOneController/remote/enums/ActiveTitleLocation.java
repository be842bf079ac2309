package com.brilerel.XboxOneController.remote.enums;

public enum ActiveTitleLocation {
    FULL(0),
    FILL(1),
    SNAPPED(2),
    START_VIEW(3),
    SYSTEM_UI(4),
    DEFAULT(5);

    private final int value;

    ActiveTitleLocation(int value) {
        this.value = value;
    }

    public static ActiveTitleLocation get(int value) {
        for (ActiveTitleLocation location : values()) {
            if (location.value == value) {
                return location;
            }
        }
        return null;
    }
}
