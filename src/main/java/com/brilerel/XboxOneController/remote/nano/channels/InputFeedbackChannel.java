/*
 * Opens the input feedback channel, where the client plays the server side of the handshake. After
 * the ChannelOpen exchange, the client sends a server handshake with the version, desktop size and
 * a random starting frame id. It then waits for the console's client handshake and keeps its
 * reference timestamp. The latch is counted down only when all of this succeeds.
 */
package com.brilerel.XboxOneController.remote.nano.channels;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;
import com.brilerel.XboxOneController.remote.nano.network.NanoRdpTransport;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputClientHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputServerHandshake;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class InputFeedbackChannel extends StreamingChannel {

    /**
     * Version number placed in the server handshake that this channel sends.
     */
    private static final int PROTOCOL_VERSION = 3;

    public InputFeedbackChannel(NanoRdpTransport transport, ChannelOpen openMessage, CountDownLatch channelsCountDownLatch) {
        super(NanoChannel.INPUT_FEEDBACK, transport, openMessage, channelsCountDownLatch);
    }

    // Console: ChannelOpen. Client: ChannelOpen, then, the other way round from Input, the server
    // handshake with the desktop size. Console: client handshake with its reference timestamp.
    public Callable<Boolean> openAsync(final int width, final int height) {
        return opening(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                receiveChannelOpen();
                // The id must be chosen before sending, because the server handshake carries it as
                // the starting frame id.
                frameId = randomInitialFrameId();
                boolean sent = sendChannelOpen()
                        && send(new InputServerHandshake(
                        Convertor.int32ToByteArray(PROTOCOL_VERSION),
                        Convertor.int32ToByteArray(width),
                        Convertor.int32ToByteArray(height),
                        Convertor.int32ToByteArray(0),
                        Convertor.int32ToByteArray(frameId)));
                // After a failed send the channel returns at once instead of waiting for the
                // console's handshake.
                if (!sent) {
                    return false;
                }
                InputClientHandshake handshake =
                        (InputClientHandshake) receive(NanoPayloadType.STREAMER, InputClientHandshake.class);
                // The reference timestamp from the console's client handshake becomes this
                // channel's base time.
                referenceTimestamp = Convertor.byteArrayToInt64(handshake.getReferenceTimestamp());
                return true;
            }
        });
    }
}
