/*
 * Runs two daemon threads that pull H.264 and AAC frames from the XboxAPI's controller and feed
 * them to MediaCodec decoders, with video rendered to a Surface and audio written to an
 * AudioTrack. startDecoding and setSurface each record their part and call startIfReady, which
 * launches both threads only when no run is active. Both threads share one AtomicBoolean;
 * stopDecoding clears it, after which each thread leaves its loop and releases its codec.
 * setXboxAPI must be called before decoding starts.
 */
package com.brilerel.XboxOneController.service.stream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.remote.nano.consumer.AACFrame;
import com.brilerel.XboxOneController.remote.nano.consumer.H264Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/**
 * Decodes the console's stream: the H.264 frames onto the stream screen's surface and the AAC frames
 * into an AudioTrack. Decoding starts once both startDecoding was called and the surface exists,
 * and ends when the surface goes away with the stream screen.
 */
public class MediaCoreConsumer {
    private static final Logger Log = Logger.getLogger(MediaCoreConsumer.class.getName());

    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    private static final int AUDIO_SAMPLE_RATE = 48000;
    private static final int AUDIO_CHANNELS = 2;
    // AAC-LC AudioSpecificConfig: object type 2, 48000 Hz (index 3), 2 channels
    private static final byte[] AAC_CONFIG = {0x11, (byte) 0x90};
    /**
     * Waits up to 10 ms for a free input buffer before looping back to drain output and check the
     * stop flag.
     */
    private static final long TIMEOUT_US = 10000;
    private static final long IDLE_MS = 5;

    private XboxAPI xboxAPI;
    private Surface surface;
    private boolean decodingRequested = false;
    // a new flag for each start, so threads of an earlier start never see it set again
    private AtomicBoolean running = new AtomicBoolean(false);

    public void setXboxAPI(XboxAPI xboxAPI) {
        this.xboxAPI = xboxAPI;
    }

    public synchronized void startDecoding() {
        decodingRequested = true;
        startIfReady();
    }

    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
        startIfReady();
    }

    public synchronized void stopDecoding() {
        decodingRequested = false;
        running.set(false);
        // With the surface cleared, a new one must be passed to setSurface before the next start,
        // because the video thread releases the old one.
        surface = null;
    }

    private void startIfReady() {
        // All callers hold this object's lock, so two runs cannot start at once; a call during an
        // active run does nothing, even if it brings a new surface.
        if (running.get() || !decodingRequested || surface == null) {
            return;
        }
        // Both threads get this same flag, so a single stopDecoding ends video and audio together.
        final AtomicBoolean started = running = new AtomicBoolean(true);
        final Surface videoSurface = surface;
        startThread("video-decoder", new Runnable() {
            @Override
            public void run() {
                decodeVideo(videoSurface, started);
            }
        });
        startThread("audio-decoder", new Runnable() {
            @Override
            public void run() {
                decodeAudio(started);
            }
        });
    }

    private void startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void decodeVideo(Surface videoSurface, AtomicBoolean running) {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(VIDEO_MIME);
            // Passing the surface makes the decoder render its output there, so decodeLoop never
            // reads the video bytes itself.
            codec.configure(MediaFormat.createVideoFormat(VIDEO_MIME, VIDEO_WIDTH, VIDEO_HEIGHT), videoSurface, null, 0);
            codec.start();
            decodeLoop(codec, null, running);
        } catch (IOException | RuntimeException | InterruptedException e) {
            // Any failure, including a frame larger than the input buffer, ends only this thread;
            // the other thread runs on until the flag is cleared.
            Log.warning("Video decoding stopped: " + e);
        } finally {
            release(codec);
            // The surface given to setSurface is released here when the thread ends, however it
            // ends.
            videoSurface.release();
        }
    }

    private void decodeAudio(AtomicBoolean running) {
        MediaCodec codec = null;
        AudioTrack audioTrack = null;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, AUDIO_SAMPLE_RATE, AUDIO_CHANNELS);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(AAC_CONFIG));
            codec = MediaCodec.createDecoderByType(AUDIO_MIME);
            codec.configure(format, null, null, 0);
            codec.start();

            // Stereo 16-bit PCM at 48000 Hz matches the decoder format above, and the track uses
            // the smallest buffer the platform allows.
            int bufferSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
            decodeLoop(codec, audioTrack, running);
        } catch (IOException | RuntimeException | InterruptedException e) {
            Log.warning("Audio decoding stopped: " + e);
        } finally {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
            release(codec);
        }
    }

    /**
     * Feeds the console's frames to the codec until decoding stops; decoded video is rendered onto the
     * codec's surface, decoded audio (when audioTrack is given) is written to the track.
     */
    private void decodeLoop(MediaCodec codec, AudioTrack audioTrack, AtomicBoolean running) throws InterruptedException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] pending = null;
        while (running.get()) {
            // Timeout 0 keeps this non-blocking, so all ready output is drained before the next
            // frame is queued; negative codes end the inner loop.
            int out = codec.dequeueOutputBuffer(info, 0);
            while (out >= 0) {
                if (audioTrack != null) {
                    ByteBuffer pcm = codec.getOutputBuffer(out);
                    pcm.position(info.offset);
                    pcm.limit(info.offset + info.size);
                    // WRITE_BLOCKING waits until the track has taken all info.size bytes, which
                    // paces the audio thread to playback speed.
                    audioTrack.write(pcm, info.size, AudioTrack.WRITE_BLOCKING);
                }
                // Passing true renders a video buffer to the surface; an audio buffer has already
                // been copied into the track, so it is only returned.
                codec.releaseOutputBuffer(out, audioTrack == null);
                out = codec.dequeueOutputBuffer(info, 0);
            }
            // A frame that found no free input buffer stays pending and is retried on the next
            // pass rather than dropped.
            if (pending == null) {
                pending = audioTrack == null ? videoFrame() : audioFrame();
                if (pending == null) {
                    Thread.sleep(IDLE_MS);
                    continue;
                }
            }
            int in = codec.dequeueInputBuffer(TIMEOUT_US);
            if (in >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(in);
                buffer.clear();
                buffer.put(pending);
                // The timestamp is the current time in microseconds; no end-of-stream flag is ever
                // queued, so only the stop flag or an exception ends the loop.
                codec.queueInputBuffer(in, 0, pending.length, System.nanoTime() / 1000, 0);
                pending = null;
            }
        }
    }

    private byte[] videoFrame() {
        // Returns null when no frame is queued; if xboxAPI is unset this throws, and the thread
        // ends.
        H264Frame frame = xboxAPI.getXboxController().getVideoFrame();
        return frame == null ? null : frame.getRawData();
    }

    private byte[] audioFrame() {
        AACFrame frame = xboxAPI.getXboxController().getAudioFrame();
        return frame == null ? null : frame.getRawData();
    }

    private void release(MediaCodec codec) {
        if (codec != null) {
            codec.stop();
            codec.release();
        }
    }
}
