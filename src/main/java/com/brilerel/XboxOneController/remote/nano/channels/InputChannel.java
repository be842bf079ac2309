/*
 * Opens the input channel in two stages, then streams the controller's state as numbered input
 * frames. sendOpenAsync exchanges ChannelOpen with the client going first. completeInputOpenAsync
 * then takes the console's handshake, which sets the starting frame id and the reference timestamp
 * that sendInputFrame relies on. Only the second stage counts down the channels latch. Each frame
 * is prepared under the channel's lock and queued, and a task on the streaming client's executor
 * puts it on the wire.
 */
package com.brilerel.XboxOneController.remote.nano.channels;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.NanoController;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;
import com.brilerel.XboxOneController.remote.nano.exception.NanoException;
import com.brilerel.XboxOneController.remote.nano.network.NanoRdpTransport;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputClientHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputFrame;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputServerHandshake;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

public class InputChannel extends StreamingChannel {

    private static final Logger Log = Logger.getLogger(InputChannel.class.getName());
    /**
     * The most touch points the client reports in its handshake.
     */
    private static final int MAX_TOUCHES = 10;

    // The pool may run two sends at once: each send takes the oldest frame, so frames leave in order
    private final Queue<Callable<Boolean>> pendingFrames = new ConcurrentLinkedQueue<>();

    public InputChannel(NanoRdpTransport transport, ChannelOpen openMessage, CountDownLatch channelsCountDownLatch) {
        super(NanoChannel.INPUT, transport, openMessage, channelsCountDownLatch);
    }

    // After the console created the channel: the client opens it first, the console answers with its ChannelOpen
    public Callable<Boolean> sendOpenAsync() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    if (!sendChannelOpen()) {
                        return false;
                    }
                    // Only the arrival of the console's ChannelOpen matters here. Unlike
                    // receiveChannelOpen, its contents are not copied into openMessage.
                    receive(NanoPayloadType.CHANNEL_CONTROL, ChannelOpen.class);
                    return true;
                } catch (NanoException e) {
                    Log.warning("Input channel was not opened: " + e.getMessage());
                    return false;
                }
            }
        };
    }

    // Console: server handshake with the initial frame id. Client: client handshake with its reference timestamp.
    public Callable<Boolean> completeInputOpenAsync() {
        return opening(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                InputServerHandshake handshake =
                        (InputServerHandshake) receive(NanoPayloadType.STREAMER, InputServerHandshake.class);
                // The console picks the first frame id, and sendInputFrame counts on from it.
                frameId = Convertor.byteArrayToInt32(handshake.getInitialFrameId());
                // The client chooses the base time here and sends it to the console, so both sides
                // measure frame timestamps from it.
                referenceTimestamp = nowMicros();
                return send(new InputClientHandshake(Convertor.int32ToByteArray(MAX_TOUCHES),
                        Convertor.convertToByte8TimeStamp(referenceTimestamp)));
            }
        });
    }

    // Sends the controller's state over UDP; frame ids go on from the console's initial one
    public synchronized void sendInputFrame(long createdTimeMillis, NanoController controller) {
        // Both timestamps are microseconds relative to referenceTimestamp, and the created time is
        // first converted from milliseconds. For example, createdTimeMillis 1,000 with a reference
        // of 400,000 gives 1,000,000 − 400,000 = 600,000. frameId++ uses the current id and then
        // advances it, and synchronized keeps two callers from taking the same id.
        InputFrame frame = new InputFrame(
                Convertor.int32ToByteArray(frameId++),
                Convertor.convertToByte8TimeStamp(nowMicros() - referenceTimestamp),
                Convertor.convertToByte8TimeStamp(createdTimeMillis * 1000L - referenceTimestamp),
                controller.getButtons(),
                controller.getAnalogue(),
                controller.getExtension());
        // The frame gets its sequence number in prepare while the lock is still held, so the queue
        // order matches the sequence order. The actual send happens later on the executor.
        pendingFrames.add(prepare(frame));
        transport.getStreamingProtoClient().getExecutor().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The queue's lock is held through the call, so one frame is fully handed to the
                // transport before the next is taken. Each task was submitted after its own add,
                // so poll always finds a frame.
                synchronized (pendingFrames) {
                    return pendingFrames.poll().call();
                }
            }
        });
    }
}
