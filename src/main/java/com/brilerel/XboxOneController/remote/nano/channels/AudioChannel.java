/*
 * Opens the audio channel of a Nano stream as one Callable, wrapped by opening so the channels
 * latch is counted down only when every step succeeds. The steps must run in this order. Each
 * receive waits on the transport for a packet of this channel. The client handshake needs the
 * console's formats, and the console's reference timestamp is read from the same handshake.
 */
package com.brilerel.XboxOneController.remote.nano.channels;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.AudioControlFlags;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;
import com.brilerel.XboxOneController.remote.nano.network.NanoRdpTransport;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioClientHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioControl;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioServerHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class AudioChannel extends StreamingChannel {

    public AudioChannel(NanoRdpTransport transport, ChannelOpen openMessage, CountDownLatch channelsCountDownLatch) {
        super(NanoChannel.AUDIO, transport, openMessage, channelsCountDownLatch);
    }

    // Console: ChannelOpen, then the server handshake with its formats.
    // Client: ChannelOpen, the client handshake in the console's first format, then starts the stream.
    public Callable<Boolean> openAsync() {
        return opening(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                receiveChannelOpen();
                if (!sendChannelOpen()) {
                    return false;
                }
                AudioServerHandshake handshake =
                        (AudioServerHandshake) receive(NanoPayloadType.STREAMER, AudioServerHandshake.class);
                // The console chooses the base time for this channel's frame timestamps; on the
                // Input channel the client chooses it instead.
                referenceTimestamp = Convertor.byteArrayToInt64(handshake.getReferenceTimestamp());
                // This channel's frame ids start at a random number from 0 to 499.
                frameId = randomInitialFrameId();
                // An empty format list makes get(0) throw IndexOutOfBoundsException, which opening
                // does not catch. Because of &&, START_STREAM is sent only after the handshake
                // send returned true.
                return send(new AudioClientHandshake(frameId, handshake.getFormats().get(0)))
                        && send(new AudioControl(AudioControlFlags.START_STREAM));
            }
        });
    }
}
