/*
 * Opens the video channel in the same order as the audio channel. ChannelOpen goes both ways, then
 * comes the console's handshake, then the client's handshake in the first offered format, and
 * finally a control message that starts the stream. Each receive waits for a packet of this
 * channel. The opening wrapper counts down the channels latch only after the last send succeeds.
 */
package com.brilerel.XboxOneController.remote.nano.channels;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;
import com.brilerel.XboxOneController.remote.nano.enums.VideoControlFlags;
import com.brilerel.XboxOneController.remote.nano.network.NanoRdpTransport;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoClientHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoControl;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoServerHandshake;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class VideoChannel extends StreamingChannel {

    public VideoChannel(NanoRdpTransport transport, ChannelOpen openMessage, CountDownLatch channelsCountDownLatch) {
        super(NanoChannel.VIDEO, transport, openMessage, channelsCountDownLatch);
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
                VideoServerHandshake handshake =
                        (VideoServerHandshake) receive(NanoPayloadType.STREAMER, VideoServerHandshake.class);
                // The console sets the base time for this channel's frame timestamps.
                referenceTimestamp = Convertor.byteArrayToInt64(handshake.getReferenceTimestamp());
                frameId = randomInitialFrameId();
                // The two flags are ORed into one control word, so a single message both starts
                // the stream and asks for a keyframe.
                int startFlags = VideoControlFlags.START_STREAM.getValue() | VideoControlFlags.REQUEST_KEYFRAME.getValue();
                // An empty format list makes get(0) throw, and opening does not catch that
                // exception. Because of &&, the control message goes out only after the handshake
                // send returned true.
                return send(new VideoClientHandshake(frameId, handshake.getFormats().get(0)))
                        && send(new VideoControl(Convertor.int32ToByteArray(startFlags)));
            }
        });
    }
}
