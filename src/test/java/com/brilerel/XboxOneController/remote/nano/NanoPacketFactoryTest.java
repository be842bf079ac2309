/*
 * Checks the Nano packet codec in NanoPacketFactory. Each packet kind is set on a channel,
 * assembled to bytes, parsed back and assembled again, and a few packets are pinned to exact hex.
 * A shared NanoChannelContext ties numeric channel ids to channels. The create helper feeds it a
 * console-style ChannelCreate so that later packets on VIDEO, AUDIO, CONTROL or INPUT can be
 * assembled and parsed. A fresh context shows the rejection path. The last tests check that
 * VideoControl writes the fields its flags select and that a trigger value reads back unchanged.
 */
package com.brilerel.XboxOneController.remote.nano;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.AudioCodec;
import com.brilerel.XboxOneController.remote.nano.enums.AudioControlFlags;
import com.brilerel.XboxOneController.remote.nano.enums.ControlHandshakeType;
import com.brilerel.XboxOneController.remote.nano.enums.ControllerEventType;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadAxis;
import com.brilerel.XboxOneController.remote.nano.enums.VideoCodec;
import com.brilerel.XboxOneController.remote.nano.exception.NanoException;
import com.brilerel.XboxOneController.remote.nano.packets.ControlHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.INanoPacket;
import com.brilerel.XboxOneController.remote.nano.packets.UdpHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.audio.*;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelClose;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelCreate;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;
import com.brilerel.XboxOneController.remote.nano.packets.control.*;
import com.brilerel.XboxOneController.remote.nano.packets.input.*;
import com.brilerel.XboxOneController.remote.nano.packets.video.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

// Robolectric: NanoChannelContext reads android.os.Build
@RunWith(RobolectricTestRunner.class)
public class NanoPacketFactoryTest {

    /**
     * Four-byte field as the packet constructors take it; the expected hexes below show such
     * fields written little-endian on the wire, e.g. b4(1) as 01000000.
     */
    static byte[] b4(int v) {
        return Convertor.int32ToByteArray(v);
    }

    static byte[] b8(long v) {
        return Convertor.convertToByte8TimeStamp(v);
    }

    // The console's ChannelCreate for a channel class, received on channel id `id`
    static INanoPacket create(NanoChannelContext context, String cls, int id) throws NanoException {
        ChannelCreate create = new ChannelCreate(cls, new byte[4]);
        create.setChannel(NanoChannel.TCP_BASE);
        byte[] bytes = NanoPacketFactory.assemblePacket(create, context);
        // The create is assembled on TCP_BASE, and then bytes 10 and 11 of its 12-byte header are
        // overwritten with the id, high byte first, as the console would send it; 1024 becomes 04
        // 00.
        bytes[10] = (byte) (id >> 8);
        bytes[11] = (byte) id;
        // Parsing it in the context ties the id to the class's channel, which later packets on
        // that channel depend on.
        return NanoPacketFactory.parsePacket(bytes, context);
    }

    static String payloadHex(byte[] packet) {
        // Skips the 12-byte RTP header, so the expected hexes cover only the payload and its
        // padding.
        return Convertor.bytesToHex(Arrays.copyOfRange(packet, 12, packet.length));
    }

    @Test
    public void everyPacketKindAssembledThenParsed() throws Exception {
        // One context serves every case, so the ids from the four creates below apply to all the
        // assemblies and parses that follow.
        NanoChannelContext context = new NanoChannelContext();
        // The parsed create must already report the channel its class maps to.
        assertEquals(NanoChannel.VIDEO, create(context, NanoChannelClass.Video, 1024).getNanoChannel());
        assertEquals(NanoChannel.AUDIO, create(context, NanoChannelClass.Audio, 1025).getNanoChannel());
        assertEquals(NanoChannel.CONTROL, create(context, NanoChannelClass.Control, 1027).getNanoChannel());
        assertEquals(NanoChannel.INPUT, create(context, NanoChannelClass.Input, 1028).getNanoChannel());

        // The nulls are the format fields this test leaves unset; the same format object goes into
        // both video handshakes.
        VideoFormat videoFormat = new VideoFormat(b4(60), b4(1280), b4(720), VideoCodec.H264, null, null, null, null, null);
        RealtimeTelemetry telemetry = new RealtimeTelemetry();
        // One field is added on the next line, so the count is 1.
        telemetry.fieldCount = Convertor.intToByteArray(1);
        telemetry.telemetryFieldList.add(new TelemetryField(Convertor.intToByteArray(5), b8(52)));
        // Each row pairs a packet with the channel it is sent on. TCP_BASE needs no create: as the
        // first hex below shows, its packets carry id 0000.
        Object[][] cases = {
                {new ControlHandshake(ControlHandshakeType.SYN, new byte[]{0x12, 0x34}), NanoChannel.TCP_BASE},
                {new UdpHandshake(ControlHandshakeType.ACK), NanoChannel.TCP_BASE},
                {new ChannelOpen(new byte[]{1, 2, 3, 4, 5}), NanoChannel.VIDEO},
                {new VideoServerHandshake(b4(5), b4(1280), b4(720), b4(60), b8(1),
                        new ArrayList<>(Collections.singletonList(videoFormat))), NanoChannel.VIDEO},
                {new VideoClientHandshake(7, videoFormat), NanoChannel.VIDEO},
                {new VideoControl(b4(0x0C)), NanoChannel.VIDEO},
                {new VideoData(b4(4), b4(1), b8(2), b4(3), b4(1), b4(0), new byte[]{1, 2, 3}), NanoChannel.VIDEO},
                {new AudioServerHandshake(b4(4), b8(1),
                        Collections.singletonList(new AudioFormat(2, 48000, AudioCodec.AAC))), NanoChannel.AUDIO},
                {new AudioClientHandshake(5, new AudioFormat(2, 48000, AudioCodec.AAC)), NanoChannel.AUDIO},
                {new AudioControl(AudioControlFlags.START_STREAM), NanoChannel.AUDIO},
                {new AudioData(b4(4), b4(9), b8(10), new byte[]{5, 6, 7}), NanoChannel.AUDIO},
                {new InputServerHandshake(b4(3), b4(1920), b4(1080), b4(0), b4(11)), NanoChannel.INPUT},
                {new InputClientHandshake(b4(10), b8(12)), NanoChannel.INPUT},
                {new InputFrame(b4(1), b8(2), b8(3), new InputButtons(), new InputAnalogue(), new InputExtension()), NanoChannel.INPUT},
                {new InputFrameAck(b4(1)), NanoChannel.INPUT},
                {new SessionInit(), NanoChannel.CONTROL},
                {new SessionDestroy(), NanoChannel.CONTROL},
                {new NetworkTestResponse(), NanoChannel.CONTROL},
                {telemetry, NanoChannel.CONTROL},
                {new ChangeVideoQuality(b4(1), b4(2), b4(3), b4(4), b4(5), b4(6)), NanoChannel.CONTROL},
                {new ControllerEvent(ControllerEventType.Added, (byte) 0), NanoChannel.CONTROL},
        };
        // Each case is assembled, parsed and assembled again; the byte-for-byte match at the end
        // shows that parsing keeps every field the writer emits.
        for (Object[] c : cases) {
            INanoPacket packet = (INanoPacket) c[0];
            packet.setChannel((NanoChannel) c[1]);
            byte[] bytes = NanoPacketFactory.assemblePacket(packet, context);
            String what = packet.getClass().getSimpleName();
            // The top two bits, 10, are RTP version 2. The padding bit is masked out because only
            // some packets need padding.
            assertEquals(what, 0x80, bytes[0] & 0xC0);
            // Byte 1 must equal the header's payload type value exactly.
            assertEquals(what, packet.getHeader().getPayloadType().getValue(), bytes[1]);
            // Padding brings every packet to a multiple of four bytes.
            assertEquals(what, 0, bytes.length % 4);

            INanoPacket parsed = NanoPacketFactory.parsePacket(bytes, context);
            assertEquals(what, packet.getClass(), parsed.getClass());
            // The parsed packet's channel comes from the id in its header, looked up through the
            // context.
            assertEquals(what, c[1], parsed.getNanoChannel());
            assertArrayEquals(what, bytes, NanoPacketFactory.assemblePacket(parsed, context));
        }

        // Wire layout: RTP header with padding bit, payload little-endian, X.923 padding
        byte[] handshake = NanoPacketFactory.assemblePacket((INanoPacket) cases[0][0], context);
        // 0xA0 is version 2 plus the padding bit, 0x60 is the payload type, and bytes 10 and 11
        // are 0000. The payload is a type byte, then 0x1234 as 34 12, then one pad byte 01 that
        // takes 15 bytes to 16. In the next two checks, cases[14], the InputFrameAck, ends with
        // its 1 as 01000000, and in cases[20], the ControllerEvent, 1406 (0x057E) shows as 7e05.
        assertEquals("a0600000000000000000000000341201", Convertor.bytesToHex(handshake));
        // UDP streamer header: flags, payload type, payload size
        assertEquals("00000000030000000400000001000000",
                payloadHex(NanoPacketFactory.assemblePacket((INanoPacket) cases[14][0], context)));
        // Control message: streamer header (type 0), control header (prev seq, 1, 1406, op code), payload
        assertEquals("0000000000000000000000000100" + "7e050b000100",
                payloadHex(NanoPacketFactory.assemblePacket((INanoPacket) cases[20][0], context)));

        // The console's ChannelClose (no padding)
        byte[] close = Convertor.hexStringToByteArray("80610000000000000000040004000000");
        // 0x80 is version 2 with no padding bit and 0x61 the payload type. Bytes 10 and 11 are
        // 0400, id 1024, which the context tied to Video at the start, so the parse yields VIDEO.
        INanoPacket parsedClose = NanoPacketFactory.parsePacket(close, context);
        assertTrue(parsedClose instanceof ChannelClose);
        assertEquals(NanoChannel.VIDEO, parsedClose.getNanoChannel());
    }

    @Test
    public void packetOnUnknownChannelIdIsRejected() throws Exception {
        NanoChannelContext context = new NanoChannelContext();
        create(context, NanoChannelClass.Video, 1024);
        VideoData data = new VideoData(b4(0), b4(1), b8(2), b4(3), b4(1), b4(0), new byte[]{1, 2, 3});
        data.setChannel(NanoChannel.VIDEO);
        byte[] bytes = NanoPacketFactory.assemblePacket(data, context);
        try {
            // The packet was assembled with a context that knows id 1024 but is parsed with an
            // empty one; the error must name the id in hex, 0400.
            NanoPacketFactory.parsePacket(bytes, new NanoChannelContext());
            fail("parsed a packet of an unknown channel");
        } catch (NanoException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("0400"));
        }
    }

    @Test
    public void videoControlWritesTheFieldsItsFlagsName() throws Exception {
        NanoChannelContext context = new NanoChannelContext();
        create(context, NanoChannelClass.Video, 1024);
        // last displayed frame, queue depth and lost frames
        VideoControl control = new VideoControl(b4(0x80 | 0x20 | 0x40), b4(5), b8(6), b4(7), b4(8), b4(9));
        control.setChannel(NanoChannel.VIDEO);
        byte[] bytes = NanoPacketFactory.assemblePacket(control, context);
        // Assembling the same packet twice must give identical bytes.
        assertArrayEquals(bytes, NanoPacketFactory.assemblePacket(control, context));
        // The flags 0x80, 0x20 and 0x40 select three fields, so the parse must put 5, 7 and 9 into
        // them; the other values passed, 6 and 8, are not checked here.
        VideoControl parsed = (VideoControl) NanoPacketFactory.parsePacket(bytes, context);
        assertArrayEquals(b4(5), parsed.lastDisplayedFrameId);
        assertArrayEquals(b4(7), parsed.queueDepth);
        assertArrayEquals(b4(9), parsed.lastLostFrame);
    }

    @Test
    public void aTriggerReadsBackOnTheScaleItIsSetOn() {
        InputAnalogue analogue = new InputAnalogue();
        // 32768 is set and must read back with zero tolerance, so getValue must read on the same
        // scale that setValue stores on.
        analogue.setValue(NanoGamepadAxis.TRIGGER_RIGHT, 32768f);
        assertEquals(32768f, analogue.getValue(NanoGamepadAxis.TRIGGER_RIGHT), 0f);
    }
}
