package com.brilerel.XboxOneController.remote.nano.channels;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;
import com.brilerel.XboxOneController.remote.nano.exception.NanoException;
import com.brilerel.XboxOneController.remote.nano.network.NanoRdpTransport;
import com.brilerel.XboxOneController.remote.nano.packets.INanoPacket;
import com.brilerel.XboxOneController.remote.nano.packets.IStreamerMessage;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerHeader;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

/**
 * What the Nano channels share: numbering and sending their packets, taking the console's
 * packets of the channel from the transport's TCP queue, and counting down the channels latch
 * of NanoClient once the channel is open.
 */
abstract class StreamingChannel {

    private static final Logger Log = Logger.getLogger(StreamingChannel.class.getName());

    // Streamer packets of this type (data, input frames) go over UDP, the others over TCP
    private static final int DATA_PACKET_TYPE = 4;

    protected final NanoChannel channel;
    protected final NanoRdpTransport transport;
    protected final CountDownLatch channelsCountDownLatch;
    protected ChannelOpen openMessage;

    /**
     * One counter per channel, shared by data and other streamer packets; packets that are not
     * streamer messages do not advance it.
     */
    private int sequenceNumber = 0;
    protected int frameId;
    // Microseconds since epoch; timestamps of frames are relative to it
    protected long referenceTimestamp;

    StreamingChannel(NanoChannel channel, NanoRdpTransport transport, ChannelOpen openMessage,
                     CountDownLatch channelsCountDownLatch) {
        this.channel = channel;
        this.transport = transport;
        this.openMessage = openMessage;
        this.channelsCountDownLatch = channelsCountDownLatch;
    }

    // Runs the steps of the open handshake; when they succeed the channel counts as open
    protected Callable<Boolean> opening(final Callable<Boolean> steps) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    if (!steps.call()) {
                        Log.warning(channel + " channel was not opened: sending failed");
                        return false;
                    }
                } catch (NanoException e) {
                    Log.warning(channel + " channel was not opened: " + e.getMessage());
                    return false;
                }
                channelsCountDownLatch.countDown();
                Log.info(channel + " channel opened");
                return true;
            }
        };
    }

    // The console's ChannelOpen; the client answers with its flags as they are
    protected void receiveChannelOpen() throws NanoException {
        // A copy is kept so that our later ChannelOpen repeats the console's flags.
        ChannelOpen consoleOpen = (ChannelOpen) receive(NanoPayloadType.CHANNEL_CONTROL, ChannelOpen.class);
        openMessage = new ChannelOpen(consoleOpen);
    }

    protected boolean sendChannelOpen() throws Exception {
        return send(new ChannelOpen(openMessage));
    }

    protected INanoPacket receive(NanoPayloadType type, Class<? extends INanoPacket> packetClass)
            throws NanoException {
        return transport.getMessageByPayloadTypeAndNanoChannelAndClassName(type, channel, packetClass.getName());
    }

    protected boolean send(INanoPacket packet) throws Exception {
        return prepare(packet).call();
    }

    // Numbers the packet and assembles it; the returned Callable puts it on the wire
    protected synchronized Callable<Boolean> prepare(INanoPacket packet) {
        packet.setChannel(channel);
        if (packet instanceof IStreamerMessage) {
            StreamerHeader streamerHeader = ((IStreamerMessage) packet).getStreamerHeader();
            int previous = sequenceNumber;
            sequenceNumber++;
            if (Convertor.byteArrayToInt32(streamerHeader.getPacketType()) == DATA_PACKET_TYPE) {
                packet.getHeader().setSequenceNumber(Convertor.intToByteArray(sequenceNumber));
            } else {
                streamerHeader.setFlags(Convertor.int32ToByteArray(StreamerHeader.TCP_FLAGS));
                streamerHeader.setSequenceNumber(Convertor.int32ToByteArray(sequenceNumber));
                streamerHeader.setPreviousSequenceNumber(Convertor.int32ToByteArray(previous));
            }
        }
        return transport.sendAsync(packet);
    }

    protected static long nowMicros() {
        // Millisecond resolution scaled to microseconds.
        return System.currentTimeMillis() * 1000L;
    }

    protected static int randomInitialFrameId() {
        // Between 0 and 499 inclusive.
        return new Random().nextInt(500);
    }
}
