package com.brilerel.XboxOneController.remote.channels.broadcast;

public enum GamestreamStateMessageType {
    INVALID(0),
    INITIALIZING(1),
    STARTED(2),
    STOPPED(3),
    PAUSED(4);

    private final int value;

    GamestreamStateMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
