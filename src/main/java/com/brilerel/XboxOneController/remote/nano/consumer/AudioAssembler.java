package com.brilerel.XboxOneController.remote.nano.consumer;

import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Each AudioData packet holds one whole AAC frame; keeps them in arrival order
 */
public class AudioAssembler {
    /**
     * Unbounded, so add never blocks or fails for lack of space.
     */
    private final BlockingQueue<AACFrame> frames = new LinkedBlockingQueue<>();

    public void assembleAudioFrame(AudioData data) {
        // The packet's data array is stored without copying.
        frames.add(new AACFrame(data.data));
    }

    // The next frame, or null if there is none yet
    public AACFrame getFrame() {
        return frames.poll();
    }
}
