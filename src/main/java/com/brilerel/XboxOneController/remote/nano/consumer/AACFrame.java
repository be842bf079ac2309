package com.brilerel.XboxOneController.remote.nano.consumer;

// One AAC audio frame, as the console sent it
public class AACFrame {
    private final byte[] rawData;
    private final int frameId;
    private final long timestamp;

    public AACFrame(byte[] rawData, int frameId, long timestamp) {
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

    // Microseconds, relative to the audio server handshake's reference timestamp
    public long getTimestamp() {
        return timestamp;
    }
}
