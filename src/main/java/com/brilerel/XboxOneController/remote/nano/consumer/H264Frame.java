package com.brilerel.XboxOneController.remote.nano.consumer;

/**
 * One whole H.264 video frame, as the console sent it (Annex B NAL units)
 */
public class H264Frame {
    /**
     * Holds the caller's array as is; changes to it show through.
     */
    private final byte[] rawData;

    public H264Frame(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
