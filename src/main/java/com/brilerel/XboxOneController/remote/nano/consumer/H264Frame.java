package com.brilerel.XboxOneController.remote.nano.consumer;

// One whole H.264 video frame, as the console sent it (Annex B NAL units)
public class H264Frame {
    private final byte[] rawData;
    private final int frameId;
    private final long timestamp;

    public H264Frame(byte[] rawData, int frameId, long timestamp) {
        this.rawData = rawData;
        this.frameId = frameId;
        this.timestamp = timestamp;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public int getFrameId() {
        return frameId;
    }

    // Microseconds, relative to the video server handshake's reference timestamp
    public long getTimestamp() {
        return timestamp;
    }
}
