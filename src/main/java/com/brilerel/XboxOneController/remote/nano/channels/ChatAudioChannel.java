package com.brilerel.XboxOneController.remote.nano.channels;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.network.NanoRdpTransport;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioFormat;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioServerHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class ChatAudioChannel extends StreamingChannel {

    /**
     * The protocol version sent in our server handshake.
     */
    private static final int PROTOCOL_VERSION = 4;

    public ChatAudioChannel(NanoRdpTransport transport, ChannelOpen openMessage, CountDownLatch channelsCountDownLatch) {
        super(NanoChannel.CHAT_AUDIO, transport, openMessage, channelsCountDownLatch);
    }

    // Console: ChannelOpen. Client: ChannelOpen, then, the other way round from Audio, the server
    // handshake offering the format it would send in. The console's client handshake is not awaited:
    // no chat audio is sent.
    public Callable<Boolean> openAsync(final AudioFormat format) {
        return opening(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                receiveChannelOpen();
                // Here the reference timestamp is ours: the client plays the server side of the
                // handshake.
                referenceTimestamp = nowMicros();
                // The handshake is sent only if our ChannelOpen went out; its single format is the
                // caller's.
                return sendChannelOpen()
                        && send(new AudioServerHandshake(Convertor.int32ToByteArray(PROTOCOL_VERSION),
                        Convertor.convertToByte8TimeStamp(referenceTimestamp), Collections.singletonList(format)));
            }
        });
    }
}
