package com.brilerel.XboxOneController.remote.nano.consumer;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoData;

import java.io.ByteArrayOutputStream;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Joins the VideoData chunks of a frame (any arrival order) into one H264Frame, by their offsets,
 * once all packet count chunks of that frame id are in. A frame that completes drops what is kept of
 * earlier frames.
 */
public class VideoAssembler {
    private final TreeMap<Integer, TreeMap<Integer, byte[]>> chunksByFrame = new TreeMap<>();
    private final BlockingQueue<H264Frame> frames = new LinkedBlockingQueue<>();

    /**
     * Synchronized because the TreeMaps are not thread-safe.
     */
    public synchronized void assembleVideoFrame(VideoData data) {
        int frameId = Convertor.byteArrayToInt32(data.frameId);
        TreeMap<Integer, byte[]> chunks = chunksByFrame.get(frameId);
        if (chunks == null) {
            chunks = new TreeMap<>();
            chunksByFrame.put(frameId, chunks);
        }
        // A repeated offset replaces the earlier chunk and is not counted twice.
        chunks.put(Convertor.byteArrayToInt32(data.offset), data.data);
        // A frame is complete once it has as many distinct offsets as its packet count.
        if (chunks.size() < Convertor.byteArrayToInt32(data.packetCount)) {
            return;
        }
        chunksByFrame.remove(frameId);
        // earlier frames still missing chunks lost them on the way
        chunksByFrame.headMap(frameId).clear();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // TreeMap order joins chunks by ascending offset. For example, arrivals at offsets 1400, 0
        // and 2800 are written as 0, 1400, 2800.
        for (byte[] chunk : chunks.values()) {
            frame.write(chunk, 0, chunk.length);
        }
        frames.add(new H264Frame(frame.toByteArray()));
    }

    // The next whole frame, or null if there is none yet
    public H264Frame getFrame() {
        return frames.poll();
    }
}
