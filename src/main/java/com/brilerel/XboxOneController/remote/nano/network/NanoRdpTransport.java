/*
 * Moves nano packets between the console and the caller over a TCP control connection and a UDP
 * streaming connection. Both clients pass every received message to one shared callback. The
 * callback parses it against channelContext, records channel creation and closing and the first
 * handshake's connection id, feeds video and audio into the assemblers, drops input frame acks and
 * puts every other packet on incomingTCPMessagesQueue. Callers take decoded frames through the
 * getFrameFrom methods and wait for specific replies through the getMessageBy methods, which
 * search the queue within TIMEOUT_LIMIT. Outgoing packets go through sendAsync, which picks the
 * TCP or UDP client by payload type and returns a Callable that has not yet run.
 */
package com.brilerel.XboxOneController.remote.nano.network;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.messaging.MessageTransportCallback;
import com.brilerel.XboxOneController.remote.nano.NanoChannelContext;
import com.brilerel.XboxOneController.remote.nano.NanoPacketFactory;
import com.brilerel.XboxOneController.remote.nano.consumer.AACFrame;
import com.brilerel.XboxOneController.remote.nano.consumer.AudioAssembler;
import com.brilerel.XboxOneController.remote.nano.consumer.H264Frame;
import com.brilerel.XboxOneController.remote.nano.consumer.VideoAssembler;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.NanoPayloadType;
import com.brilerel.XboxOneController.remote.nano.exception.NanoException;
import com.brilerel.XboxOneController.remote.nano.packets.ControlHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.INanoPacket;
import com.brilerel.XboxOneController.remote.nano.packets.IStreamerMessage;
import com.brilerel.XboxOneController.remote.nano.packets.RtpHeader;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioData;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelClose;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelCreate;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputFrameAck;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class NanoRdpTransport {
    private static final Logger Log = Logger.getLogger(NanoRdpTransport.class.getName());

    /**
     * Millisecond budget for one whole getMessageBy search, counted from when the search starts
     * rather than for each poll.
     */
    public static final int TIMEOUT_LIMIT = 1000;
    /**
     * Holds parsed packets that the assemblers do not consume. It is filled from the listener
     * threads, read by callers, and replaced by a fresh deque on reset.
     */
    public BlockingQueue<INanoPacket> incomingTCPMessagesQueue =
            new LinkedBlockingDeque<INanoPacket>();

    /**
     * Connection id taken from the console's ControlHandshake. It stays the int 0 until one
     * arrives, and the zero test decides both whether a handshake is recorded and whether UDP
     * sends print a warning.
     */
    private byte[] remoteConnectionId = Convertor.intToByteArray(0);

    /**
     * Channel registry used both to parse incoming packets and to assemble outgoing ones, so
     * channels learned from ChannelCreate messages apply to later sends.
     */
    public NanoChannelContext channelContext = new NanoChannelContext();

    private TcpClient controlProtoClient;
    private UdpClient streamingProtoClient;

    public VideoAssembler videoAssembler = new VideoAssembler();
    public AudioAssembler audioAssembler = new AudioAssembler();

    public NanoRdpTransport(String host, int controlProtocolPort, int streamingProtocolPort,
                            ExecutorService executor){
            // Runs on both the TCP and the UDP listener threads, so channelContext,
            // remoteConnectionId and the queue are reached from two threads.
            MessageTransportCallback messageTransportCallback = new MessageTransportCallback() {
                @Override
                public void onComplete(byte[] message) {
                    try {
                        INanoPacket packet = NanoPacketFactory.parsePacket(message, channelContext);
                        RtpHeader header = packet.getHeader();
                        // Routines for different packet types
                        if (NanoPayloadType.CHANNEL_CONTROL.equals(header.getPayloadType()) &&
                                packet instanceof ChannelCreate) {
                            channelContext.registerChannel((ChannelCreate) packet);
                        } else if (NanoPayloadType.CHANNEL_CONTROL.equals(header.getPayloadType()) &&
                                packet instanceof ChannelClose) {
                            channelContext.unregisterChannel((ChannelClose) packet);
                        } else if (Convertor.byteArrayToInt(remoteConnectionId) == 0 &&
                                packet instanceof ControlHandshake) {
                            // Only the first handshake sets the id; later ControlHandshake packets
                            // leave it unchanged. All three control cases still fall through to
                            // the content checks below, so these packets are also queued.
                            remoteConnectionId = ((ControlHandshake) packet).getConnectionId();
                        }
                        // Routines for different content types
                        if (NanoPayloadType.STREAMER.equals(header.getPayloadType()) &&
                                (packet instanceof VideoData || packet instanceof AudioData)) {
                            if (packet instanceof VideoData) {
                                videoAssembler.assembleVideoFrame((VideoData) packet);
                            } else if (packet.getNanoChannel() == NanoChannel.AUDIO) {
                                audioAssembler.assembleAudioFrame((AudioData) packet);
                            }
                        } else if (packet instanceof InputFrameAck) {
                            // Input frame acks are not queued
                        } else {
                            // Everything else, including channel control and handshake packets,
                            // waits here for getMessageFromTCPQueue or the getMessageBy searches.
                            incomingTCPMessagesQueue.add(packet);
                        }
                    }
                    catch (Exception ex) {
                        // A packet that fails to parse or route is printed and dropped; the
                        // exception stays inside the callback, so the listener keeps running.
                        ex.printStackTrace();
                        System.out.println("xbx - Failed to parse nano packet: {e.Message}");
                    }
                }
            };
        // Each client opens or binds its socket in its constructor, and start submits its listen
        // loop to the executor. Both loops run until stopped, so the executor needs a thread for
        // each for both to receive at once.
        controlProtoClient =
                new TcpClient(host, executor, controlProtocolPort);
        controlProtoClient.start(messageTransportCallback);
        streamingProtoClient =
                new UdpClient(host, executor, streamingProtocolPort);
        streamingProtoClient.start(messageTransportCallback);
    }

    /**
     * Return an H264 frame if there is one in buffer; Otherwise return null;
     */
    public H264Frame getFrameFromVideoQueue() {
        if (videoAssembler != null) {
            return videoAssembler.getFrame();
        }
        return null;
    }

    /**
     * Return an AAC frame if there is one in buffer; Otherwise return null;
     */
    public AACFrame getFrameFromAudioQueue() {
        if (audioAssembler != null) {
            return audioAssembler.getFrame();
        }
        return null;
    }

    public TcpClient getControlProtoClient() {
        return this.controlProtoClient;
    }
    public UdpClient getStreamingProtoClient() {
        return this.streamingProtoClient;
    }

    /**
     * Stops both listeners and swaps in an empty queue. Anyone holding the deque from
     * getIncomingTCPMessagesQueue keeps the old one, and the assemblers and channelContext are not
     * cleared.
     */
    public void reset(){
        if (controlProtoClient != null) {
            controlProtoClient.stop();
        }
        if (streamingProtoClient != null) {
            streamingProtoClient.stop();
        }
        incomingTCPMessagesQueue = new LinkedBlockingDeque<INanoPacket>();
    }

    /**
     * Blocks with no time limit until a packet is queued. If the thread is interrupted, it returns
     * null and does not restore the interrupt flag.
     */
    public INanoPacket getMessageFromTCPQueue() {
        INanoPacket message = null;
        try {
            message = incomingTCPMessagesQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return message;
    }

    // Waits for a message until TIMEOUT_LIMIT has passed since startTime
    private INanoPacket getMessageFromTCPQueue(long startTime) throws NanoException {
        INanoPacket message = null;
        try {
            // Waits only for what is left of TIMEOUT_LIMIT. For example, with 400 ms already spent
            // it polls for up to 600 ms, and once the budget is used up the timeout is zero or
            // negative, so poll returns at once.
            message = incomingTCPMessagesQueue.poll(TIMEOUT_LIMIT - (System.currentTimeMillis() - startTime), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the null message then becomes a NanoException below.
            Thread.currentThread().interrupt();
        }
        if (message == null) {
            throw new NanoException("No message arrived in time");
        }
        return message;
    }

    /**
     * The returned Callable does nothing until the caller runs it, and its Boolean is false when
     * the socket write fails. For payload types not listed, it prints a line and returns null.
     */
    public Callable<Boolean> sendAsync(INanoPacket message) {
        RtpHeader header = message.getHeader();
        switch (header.getPayloadType()) {
            case UDP_HANDSHAKE:
                return sendAsyncStreaming(message, header);
            case CHANNEL_CONTROL:
            case CONTROL_HANDSHAKE:
                return sendAsyncControl(message);
            case STREAMER:
                // Streamer messages whose streamer packet type is 4 go over UDP with the
                // connection id; every other streamer message goes over TCP with a length prefix.
                if (Convertor.byteArrayToInt32(((IStreamerMessage) message)
                        .getStreamerHeader().getPacketType()) == 4) {
                    return sendAsyncStreaming(message, header);
                } else {
                    return sendAsyncControl(message);
                }
            default:
                System.out.println("xbx - SendAsync: Unexpected PayloadType: {message.Header.PayloadType}");
                break;
        }
        return null;
    }

    private Callable<Boolean> sendAsyncStreaming(INanoPacket message, RtpHeader header) {
        // A zero id only prints a warning; the packet is still sent with the zero id.
        if (Convertor.byteArrayToInt(remoteConnectionId) == 0) {
            System.out.println("xbx - ControlHandshake was not registered inside NanoChannelContext");
        }
        // The id is written into the header before assembly so that it ends up in the bytes sent.
        header.setConnectionId(remoteConnectionId);
        byte[] packet = NanoPacketFactory.assemblePacket(message, channelContext);
        return streamingProtoClient.sendAsync(packet);
    }
    private Callable<Boolean> sendAsyncControl(INanoPacket message) {
        byte[] packet = NanoPacketFactory.assemblePacket(message, channelContext);
        // Control messages get the same length-prefix framing that TcpClient.listen expects on
        // incoming data.
        return controlProtoClient.sendAsyncPrefixed(packet);
    }


    public BlockingQueue<INanoPacket> getIncomingTCPMessagesQueue() {
        return incomingTCPMessagesQueue;
    }

    /**
     * Appends at the tail, so a packet put back during a search goes behind everything already
     * queued.
     */
    public void insertToTCPQueue(INanoPacket packet) {
        incomingTCPMessagesQueue.add(packet);
    }

    /**
     * Takes packets from the head and puts each one that does not match back at the tail, until
     * one matches both type and channel or TIMEOUT_LIMIT runs out. Skipped packets stay queued in
     * rotated order, and the match is removed. Throws NanoException on timeout or when nothing
     * arrives in the remaining time.
     */
    public INanoPacket getMessageByPayloadTypeAndNanoChannel(NanoPayloadType type,
                                                             NanoChannel channel)
            throws NanoException {
        long startTime = System.currentTimeMillis();
        INanoPacket message = getMessageFromTCPQueue(startTime);
        while (!type.equals(message.getHeader().getPayloadType()) ||
                !channel.equals(message.getNanoChannel())) {
            insertToTCPQueue(message);
            // Checked after the packet is put back, so a skipped packet stays in the queue even
            // when the search gives up.
            if (!isRuntimeValid(startTime)) {
                break;
            }
            message = getMessageFromTCPQueue(startTime);
        }
        // After a timeout break, message is the packet just put back, so it fails this check while
        // also staying queued.
        if (!type.equals(message.getHeader().getPayloadType()) ||
                !channel.equals(message.getNanoChannel())) {
            throw new NanoException("Couldn't find destination payload type & channel: " +
                    type + " | " + channel);
        }
        return message;
    }

    /**
     * Same rotating search as above, but the packet's class name from getClass().getName(), which
     * includes the package, must also equal className.
     */
    public INanoPacket getMessageByPayloadTypeAndNanoChannelAndClassName(
            NanoPayloadType type,NanoChannel channel, String className) throws NanoException {
        long startTime = System.currentTimeMillis();
        INanoPacket message = getMessageFromTCPQueue(startTime);
        while (!type.equals(message.getHeader().getPayloadType()) ||
                !channel.equals(message.getNanoChannel()) ||
                !message.getClass().getName().equals(className)) {
            insertToTCPQueue(message);
            if (!isRuntimeValid(startTime)) {
                break;
            }
            message = getMessageFromTCPQueue(startTime);
        }
        if (!type.equals(message.getHeader().getPayloadType()) ||
                !channel.equals(message.getNanoChannel()) ||
                !message.getClass().getName().equals(className)) {
            throw new NanoException("Couldn't find destination payload type & channel & class name: " +
                    type + " | " + channel + " | " + className);
        }
        return message;
    }

    /**
     * Same rotating search, matching only on getClass().getName(), so className must include the
     * package.
     */
    public INanoPacket getMessageByClassName(String className) throws NanoException {
        long startTime = System.currentTimeMillis();
        INanoPacket message = getMessageFromTCPQueue(startTime);
        while (!message.getClass().getName().equals(className)) {
            insertToTCPQueue(message);
            if (!isRuntimeValid(startTime)) {
                break;
            }
            message = getMessageFromTCPQueue(startTime);
        }
        if (!message.getClass().getName().equals(className)) {
            throw new NanoException("Couldn't find destination message: " + className);
        }
        return message;
    }

    /**
     * True while fewer than TIMEOUT_LIMIT ms have passed since start.
     */
    private boolean isRuntimeValid(long start) {
        return ((System.currentTimeMillis() - start) < TIMEOUT_LIMIT);
    }
}
