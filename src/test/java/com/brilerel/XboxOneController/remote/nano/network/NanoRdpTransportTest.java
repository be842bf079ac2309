/*
 * Checks the receive side of NanoRdpTransport and its helpers, over loopback and in memory. The
 * first test plays the console: ChannelCreate packets over TCP tie ids to channels in the
 * transport's context. VideoData chunks and AudioData sent over UDP must then come out of
 * XboxController as whole H264 and AAC frames. The other tests cover TcpClient's length-prefixed
 * framing across split and long reads, the timeout and put-back behaviour of a lookup by class
 * name, and VideoAssembler dropping a frame that is missing a chunk.
 */
package com.brilerel.XboxOneController.remote.nano.network;

import com.brilerel.XboxOneController.remote.XboxClient;
import com.brilerel.XboxOneController.remote.XboxController;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.GamestreamConfiguration;
import com.brilerel.XboxOneController.remote.common.GamestreamSession;
import com.brilerel.XboxOneController.remote.nano.NanoChannelClass;
import com.brilerel.XboxOneController.remote.nano.NanoClient;
import com.brilerel.XboxOneController.remote.nano.NanoPacketFactory;
import com.brilerel.XboxOneController.remote.nano.consumer.AACFrame;
import com.brilerel.XboxOneController.remote.nano.consumer.H264Frame;
import com.brilerel.XboxOneController.remote.nano.consumer.VideoAssembler;
import com.brilerel.XboxOneController.remote.nano.enums.NanoChannel;
import com.brilerel.XboxOneController.remote.nano.exception.NanoException;
import com.brilerel.XboxOneController.remote.nano.packets.INanoPacket;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioData;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelCreate;
import com.brilerel.XboxOneController.remote.nano.packets.control.SessionInit;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

// The console's side is played over loopback: channel creation on TCP, media data on UDP;
// the frames are read where the app reads them, from XboxController
@RunWith(RobolectricTestRunner.class)
public class NanoRdpTransportTest {

    @Test
    public void receivedVideoChunksAndAudioBecomeFrames() throws Exception {
        // The console's UDP socket, bound to any free port.
        DatagramSocket console = new DatagramSocket();
        int udpPort;
        // Binding and closing finds a free port for the client's UDP socket.
        try (DatagramSocket free = new DatagramSocket(0)) {
            udpPort = free.getLocalPort();
        }
        try (ServerSocket server = new ServerSocket(0)) {
            NanoClient nano = new NanoClient("127.0.0.1", new GamestreamSession("session",
                    GamestreamConfiguration.getStandardConfig(), server.getLocalPort(), udpPort));
            // The controller reads frames through its client, so the NanoClient is attached before
            // any data is sent.
            XboxController controller = new XboxController();
            controller.client = new XboxClient();
            controller.client.setNanoClient(nano);
            NanoRdpTransport transport = nano.getTransport();
            Socket tcp = server.accept();
            // Both creates must be handled before any UDP data, because the data packets carry ids
            // 1024 and 1025, which the context must already know.
            sendTcp(tcp, transport, NanoChannelClass.Video, 1024);
            sendTcp(tcp, transport, NanoChannelClass.Audio, 1025);

            // One frame in three chunks, arriving out of order
            byte[][] chunks = {{1, 2, 3, 4}, {5, 6}, {7, 8, 9}};
            // The offsets are running sums of the chunk sizes 4, 2 and 3, and b4(9) and b4(3)
            // below match the 9 bytes and three chunks in all.
            int[] offsets = {0, 4, 6};
            // The chunks are sent in the order 2, 0, 1, so the assembler has to place each chunk
            // by its offset.
            for (int i : new int[]{2, 0, 1}) {
                VideoData data = new VideoData(b4(0), b4(77), Convertor.convertToByte8TimeStamp(500), b4(9), b4(3),
                        b4(offsets[i]), chunks[i]);
                sendUdp(console, transport, data, NanoChannel.VIDEO, udpPort);
            }
            AudioData audio = new AudioData(b4(4), b4(5), Convertor.convertToByte8TimeStamp(600), new byte[]{42, 43});
            sendUdp(console, transport, audio, NanoChannel.AUDIO, udpPort);

            // Polls for up to five seconds. Each frame is kept once seen, because a getter hands a
            // frame out only once, as the null check after it shows.
            long deadline = System.currentTimeMillis() + 5000;
            H264Frame video = null;
            AACFrame aac = null;
            while ((video == null || aac == null) && System.currentTimeMillis() < deadline) {
                video = video != null ? video : controller.getVideoFrame();
                aac = aac != null ? aac : controller.getAudioFrame();
                Thread.sleep(10);
            }
            assertNotNull("no video frame", video);
            assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, video.getRawData());
            // The three chunks make exactly one frame.
            assertNull(controller.getVideoFrame());
            assertNotNull("no audio frame", aac);
            assertArrayEquals(new byte[]{42, 43}, aac.getRawData());
            nano.stop();
            tcp.close();
        } finally {
            console.close();
        }
    }

    static byte[] b4(int v) {
        return Convertor.int32ToByteArray(v);
    }

    // A ChannelCreate for channel id `id`, length-prefixed on TCP; waits until the transport queued it
    static void sendTcp(Socket tcp, NanoRdpTransport transport, String cls, int id) throws Exception {
        ChannelCreate create = new ChannelCreate(cls, new byte[4]);
        create.setChannel(NanoChannel.TCP_BASE);
        byte[] bytes = NanoPacketFactory.assemblePacket(create, transport.channelContext);
        // The id goes into bytes 10 and 11, high byte first, and the length prefix is
        // little-endian. Taking the parsed create off the TCP queue makes the caller wait until
        // the transport has handled it.
        bytes[10] = (byte) (id >> 8);
        bytes[11] = (byte) id;
        tcp.getOutputStream().write(Convertor.concatAll(Convertor.int32ToByteArrayLE(bytes.length), bytes));
        assertTrue(transport.getMessageFromTCPQueue() instanceof ChannelCreate);
    }

    static void sendUdp(DatagramSocket console, NanoRdpTransport transport, INanoPacket packet, NanoChannel channel,
                        int port) throws Exception {
        packet.setChannel(channel);
        // Assembled with the transport's own context so the header carries the id it registered;
        // UDP packets go without a length prefix.
        byte[] bytes = NanoPacketFactory.assemblePacket(packet, transport.channelContext);
        console.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
    }

    @Test
    public void aControlMessageSplitAcrossReadsOrLongerThanOneReadArrivesWhole() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
            TcpClient client = new TcpClient("127.0.0.1", Executors.newCachedThreadPool(), server.getLocalPort());
            // Each complete message reaches the callback without its length prefix.
            client.start(received::add);
            Socket console = server.accept();
            OutputStream out = console.getOutputStream();
            byte[] split = Convertor.concatAll(Convertor.int32ToByteArrayLE(6), new byte[]{1, 2, 3, 4, 5, 6});
            // The first write holds the four-byte length and two payload bytes. The 200 ms pause
            // lets it arrive on its own, so the client must rebuild the message across reads.
            out.write(split, 0, 6);
            out.flush();
            Thread.sleep(200);
            out.write(split, 6, split.length - 6);
            // A long message with the last byte set to 9, so losing its tail would show.
            byte[] longMessage = new byte[3000];
            longMessage[2999] = 9;
            out.write(Convertor.concatAll(Convertor.int32ToByteArrayLE(longMessage.length), longMessage));

            assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, received.poll(5, TimeUnit.SECONDS));
            assertArrayEquals(longMessage, received.poll(5, TimeUnit.SECONDS));
            client.stop();
            console.close();
        }
    }

    @Test
    public void aLookupGivesUpAfterItsTimeoutAndKeepsWhatItTookOut() throws Exception {
        try (ServerSocket server = new ServerSocket(0); DatagramSocket free = new DatagramSocket(0)) {
            int udpPort = free.getLocalPort();
            free.close();
            NanoRdpTransport transport = new NanoRdpTransport("127.0.0.1", server.getLocalPort(), udpPort, Executors.newCachedThreadPool());
            // The lookup runs on another thread so a hang fails the five-second get instead of
            // stalling the test. On an empty queue it must throw NanoException by its own timeout.
            Future<INanoPacket> lookup = Executors.newSingleThreadExecutor().submit(() -> transport.getMessageByClassName(ChannelCreate.class.getName()));
            try {
                lookup.get(5, TimeUnit.SECONDS);
                fail("found a message in an empty queue");
            } catch (ExecutionException expected) {
                assertTrue(expected.getCause() instanceof NanoException);
            }

            SessionInit other = new SessionInit();
            // A non-matching message must not satisfy the lookup and must be put back: the same
            // SessionInit instance is polled afterwards.
            transport.insertToTCPQueue(other);
            try {
                transport.getMessageByClassName(ChannelCreate.class.getName());
                fail("found a ChannelCreate that never came");
            } catch (NanoException expected) {
                assertSame(other, transport.getIncomingTCPMessagesQueue().poll());
            }
            transport.reset();
        }
    }

    @Test
    public void aFrameThatLostAChunkIsDroppedOnceALaterFrameCompletes() {
        VideoAssembler assembler = new VideoAssembler();
        // frame 1 is in two chunks, its second arrives after frame 2, which is whole
        assembler.assembleVideoFrame(new VideoData(b4(0), b4(1), Convertor.convertToByte8TimeStamp(1), b4(2), b4(2), b4(0), new byte[]{1}));
        assembler.assembleVideoFrame(new VideoData(b4(0), b4(2), Convertor.convertToByte8TimeStamp(2), b4(1), b4(1), b4(0), new byte[]{2}));
        assembler.assembleVideoFrame(new VideoData(b4(0), b4(1), Convertor.convertToByte8TimeStamp(1), b4(2), b4(2), b4(1), new byte[]{3}));
        // Frame 1 declares 2 bytes in 2 chunks and frame 2 declares 1 byte in 1 chunk. Once frame
        // 2 is complete, the late second chunk of frame 1 no longer completes it, so only {2} is
        // handed out and the next getFrame returns null.
        assertArrayEquals(new byte[]{2}, assembler.getFrame().getRawData());
        assertNull(assembler.getFrame());
    }
}
