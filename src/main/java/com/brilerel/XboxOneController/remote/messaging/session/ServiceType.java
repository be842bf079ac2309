package com.brilerel.XboxOneController.remote.messaging.session;

public enum ServiceType {

    NONE(new byte[16]),
    SYSTEM_INPUT(new byte[]{}),
    SYSTEM_INPUT_TV_REMOTE(new byte[]{}),
    SYSTEM_MEDIA(new byte[]{}),
    SYSTEM_TEXT(new byte[]{}),
    SYSTEM_BROADCAST(new byte[]{});


    private final byte[] guid;

    ServiceType(byte[] guid) {
        this.guid = guid;
    }

    public byte[] getGuid() {
        return guid;
    }

}
