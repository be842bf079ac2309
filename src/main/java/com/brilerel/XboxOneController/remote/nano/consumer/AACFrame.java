package com.brilerel.XboxOneController.remote.nano.consumer;

/**
 * One AAC audio frame, as the console sent it
 */
public class AACFrame {
    /**
     * Holds the caller's array as is; changes to it show through.
     */
    private final byte[] rawData;

    public AACFrame(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
