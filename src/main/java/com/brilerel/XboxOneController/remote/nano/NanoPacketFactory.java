package com.brilerel.XboxOneController.remote.nano;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.Padding;
import com.brilerel.XboxOneController.remote.nano.enums.AudioPayloadType;
import com.brilerel.XboxOneController.remote.nano.enums.ChannelControlType;
import com.brilerel.XboxOneController.remote.nano.enums.ControlOpCode;
import com.brilerel.XboxOneController.remote.nano.enums.InputPayloadType;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.VideoPayloadType;
import com.brilerel.XboxOneController.remote.nano.exception.NanoException;
import com.brilerel.XboxOneController.remote.nano.packets.ControlHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.ControlHeader;
import com.brilerel.XboxOneController.remote.nano.packets.INanoPacket;
import com.brilerel.XboxOneController.remote.nano.packets.RtpHeader;
import com.brilerel.XboxOneController.remote.nano.packets.StreamerHeader;
import com.brilerel.XboxOneController.remote.nano.packets.UdpHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioClientHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioControl;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioData;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioServerHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelClose;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelCreate;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;
import com.brilerel.XboxOneController.remote.nano.packets.control.ChangeVideoQuality;
import com.brilerel.XboxOneController.remote.nano.packets.control.ControllerEvent;
import com.brilerel.XboxOneController.remote.nano.packets.control.NetworkTestResponse;
import com.brilerel.XboxOneController.remote.nano.packets.control.RealtimeTelemetry;
import com.brilerel.XboxOneController.remote.nano.packets.control.SessionDestroy;
import com.brilerel.XboxOneController.remote.nano.packets.control.SessionInit;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputClientHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputFrame;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputFrameAck;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputServerHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoClientHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoControl;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoData;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoServerHandshake;

import java.util.Arrays;

/**
 * Parses received Nano packets into packet objects and assembles packet objects into bytes.
 * A packet is an RTP header followed by its payload, padded (ANSI X.923) to 4 bytes.
 */
public class NanoPacketFactory {

    /**
     * Parses one received packet. Returns a packet that has its header and channel set, or throws
     * NanoException when the payload type, channel control type, streamer type or channel id is
     * unknown.
     */
    public static INanoPacket parsePacket(byte[] data, NanoChannelContext context) throws NanoException {
        RtpHeader header = new RtpHeader();
        header.deserialize(data);
        byte[] payload = Arrays.copyOfRange(data, RtpHeader.SIZE, data.length);
        if (header.isPadding()) {
            // The last payload byte gives the pad length, read unsigned, and those bytes are cut
            // off. For example, 12 payload bytes ending in 3 keep 9.
            payload = Arrays.copyOfRange(payload, 0, payload.length - (payload[payload.length - 1] & 0xFF));
        }

        // UNKNOWN until the ChannelCreate of the channel was registered
        NanoChannel channel = context.getChannel(header.getChannelId());

        // The payload type is the low 7 bits of the second byte; a value no enum entry matches
        // gives null here.
        if (header.getPayloadType() == null) {
            throw new NanoException("Unknown payload type: " + (data[1] & 0x7F));
        }
        INanoPacket packet;
        switch (header.getPayloadType()) {
            case UDP_HANDSHAKE:
                packet = new UdpHandshake();
                break;
            case CONTROL_HANDSHAKE:
                packet = new ControlHandshake();
                break;
            case CHANNEL_CONTROL:
                // Channel control packets are told apart by their first 4 payload bytes, read
                // little-endian.
                packet = createFromChannelControlType(
                        ChannelControlType.get(Convertor.byteArrayToInt32LE(Arrays.copyOfRange(payload, 0, 4))));
                break;
            default:
                // All other payload types are streamer messages, whose class depends on the
                // channel the id resolved to, so an UNKNOWN channel fails there.
                packet = createFromStreamerHeader(payload, channel, header);
                break;
        }

        // Deserializes from the unpadded payload; the header is attached afterwards.
        packet.deserialize(payload);
        packet.setHeader(header);

        // Only a ChannelCreate may arrive on an unregistered id, because it is what registers it.
        // The channel is looked up again so that the packet carries the new channel.
        if (packet instanceof ChannelCreate) {
            context.registerChannel((ChannelCreate) packet);
            channel = context.getChannel(header.getChannelId());
        } else if (channel == NanoChannel.UNKNOWN) {
            // Any other packet on an unregistered id is rejected, even though it was already
            // parsed.
            throw new NanoException("Packet on unknown channel id: " + Convertor.bytesToHex(header.getChannelId()));
        }
        packet.setChannel(channel);
        return packet;
    }

    /**
     * Precondition: the packet's channel is registered in the context. This writes the padding
     * flag and channel id into the packet's own header before serializing it.
     */
    public static byte[] assemblePacket(INanoPacket packet, NanoChannelContext context) {
        byte[] channelId = context.getChannelId(packet.getNanoChannel());
        if (channelId == null) {
            throw new IllegalStateException("Channel is not registered: " + packet.getNanoChannel());
        }
        byte[] payload = packet.serialize();
        // Pads to a multiple of 4 (ANSI X.923: zero bytes, last byte is the count). For example,
        // 13 bytes become 16, ending in 3.
        byte[] padded = Padding.addPadding(payload, 4, Padding.PaddingType.X923Padding);

        RtpHeader header = packet.getHeader();
        // The padding bit is set only if bytes were actually added, so an aligned payload leaves
        // it clear either way.
        header.setPadding(padded.length != payload.length);
        header.setChannelId(channelId);
        return Convertor.concatAll(header.serialize(), padded);
    }

    /**
     * Every type other than CREATE and OPEN is read as a ChannelClose.
     */
    private static INanoPacket createFromChannelControlType(ChannelControlType type) throws NanoException {
        if (type == null) {
            throw new NanoException("Unknown channel control type");
        }
        switch (type) {
            case CREATE:
                return new ChannelCreate();
            case OPEN:
                return new ChannelOpen();
            default:
                return new ChannelClose();
        }
    }

    /**
     * Picks the message class from the channel and the streamer packet type. Returns a non-null
     * packet or throws.
     */
    private static INanoPacket createFromStreamerHeader(byte[] payload, NanoChannel channel, RtpHeader header)
            throws NanoException {
        StreamerHeader streamerHeader = new StreamerHeader(null);
        // The returned offset is where the message after the streamer header starts.
        int offset = streamerHeader.deserialize(payload);
        int type = Convertor.byteArrayToInt32(streamerHeader.getPacketType());

        INanoPacket packet = null;
        switch (channel) {
            case AUDIO:
            case CHAT_AUDIO:
                packet = createFromAudioPayloadType(AudioPayloadType.get(type));
                break;
            case VIDEO:
                packet = createFromVideoPayloadType(VideoPayloadType.get(type));
                break;
            case INPUT:
            case INPUT_FEEDBACK:
                packet = createFromInputPayloadType(InputPayloadType.get(type));
                break;
            case CONTROL:
                // The opcode is the last 2 bytes of the ControlHeader that follows the streamer
                // header, read little-endian.
                int opCodeOffset = offset + ControlHeader.SIZE - 2;
                packet = createFromControlOpCode(ControlOpCode.get(
                        Convertor.byteArrayToIntLE(Arrays.copyOfRange(payload, opCodeOffset, opCodeOffset + 2))));
                break;
            default:
                throw new NanoException("Streamer message on channel " + channel + ", id "
                        + Convertor.bytesToHex(header.getChannelId()));
        }
        // A null from the lookups below means the type or opcode is not a known one.
        if (packet == null) {
            throw new NanoException("Unknown streamer message type " + type + " on channel " + channel);
        }
        return packet;
    }

    /**
     * Null for an unknown type; every type not listed is audio data.
     */
    private static INanoPacket createFromAudioPayloadType(AudioPayloadType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case SERVER_HANDSHAKE:
                return new AudioServerHandshake();
            case CLIENT_HANDSHAKE:
                return new AudioClientHandshake();
            case CONTROL:
                return new AudioControl();
            default:
                return new AudioData();
        }
    }

    /**
     * Null for an unknown type; every type not listed is video data.
     */
    private static INanoPacket createFromVideoPayloadType(VideoPayloadType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case SERVER_HANDSHAKE:
                return new VideoServerHandshake();
            case CLIENT_HANDSHAKE:
                return new VideoClientHandshake();
            case CONTROL:
                return new VideoControl();
            default:
                return new VideoData();
        }
    }

    /**
     * Null for an unknown type; every type not listed is an input frame.
     */
    private static INanoPacket createFromInputPayloadType(InputPayloadType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case SERVER_HANDSHAKE:
                return new InputServerHandshake();
            case CLIENT_HANDSHAKE:
                return new InputClientHandshake();
            case FRAME_ACK:
                return new InputFrameAck();
            default:
                return new InputFrame();
        }
    }

    /**
     * Opcodes not listed give null, so the caller reports them as unknown.
     */
    private static INanoPacket createFromControlOpCode(ControlOpCode opCode) {
        if (opCode == null) {
            return null;
        }
        switch (opCode) {
            case SESSION_INIT:
                return new SessionInit();
            case SESSION_DESTROY:
                return new SessionDestroy();
            case REALTIME_TELEMETRY:
                return new RealtimeTelemetry();
            case CHANGE_VIDEO_QUALITY:
                return new ChangeVideoQuality();
            case NETWORK_TEST_RESPONSE:
                return new NetworkTestResponse();
            case CONTROLLER_EVENT:
                return new ControllerEvent();
            default:
                return null;
        }
    }
}
