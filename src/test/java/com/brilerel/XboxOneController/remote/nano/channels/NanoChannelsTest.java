/*
 * Plays the console side of a full Nano session over loopback to check how NanoClient opens its
 * channels and sends input. Each scripted packet is assembled with the console's own
 * NanoChannelContext, length-prefixed and buffered. connect then accepts the client's TCP
 * connection and starts a reader thread that parses every packet the client sends into a
 * class/channel label. It then writes the whole script at once. The tests compare those labels
 * with the expected order, read InputFrames that come back over UDP from the transport's queue,
 * and open a video channel without a server handshake.
 */
package com.brilerel.XboxOneController.remote.nano.channels;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.GamestreamSession;
import com.brilerel.XboxOneController.remote.nano.NanoChannelClass;
import com.brilerel.XboxOneController.remote.nano.NanoChannelContext;
import com.brilerel.XboxOneController.remote.nano.NanoClient;
import com.brilerel.XboxOneController.remote.nano.NanoPacketFactory;
import com.brilerel.XboxOneController.remote.nano.enums.*;
import com.brilerel.XboxOneController.remote.nano.packets.ControlHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.INanoPacket;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioFormat;
import com.brilerel.XboxOneController.remote.nano.packets.audio.AudioServerHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelCreate;
import com.brilerel.XboxOneController.remote.nano.packets.channelControl.ChannelOpen;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputClientHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputFrame;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputServerHandshake;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoFormat;
import com.brilerel.XboxOneController.remote.nano.packets.video.VideoServerHandshake;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

// A console over loopback: it sends its side of the handshakes over TCP and records what the client
// sends. The client's UDP socket sends to its own port here, so its input frames come back to its queue.
@RunWith(RobolectricTestRunner.class)
public class NanoChannelsTest {

    /**
     * The console's id-to-channel mapping. createAndOpen registers each channel here, so scripting
     * and parsing the client's packets resolve the same ids.
     */
    private final NanoChannelContext console = new NanoChannelContext();
    /**
     * Length-prefixed packets collected before connect and sent to the client in one write.
     */
    private final ByteArrayOutputStream script = new ByteArrayOutputStream();
    /**
     * The reader thread adds to this list while the test thread reads it, hence the synchronized
     * list; entries look like ChannelOpen/VIDEO.
     */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket server;
    private NanoClient client;

    private static byte[] b4(int v) {
        return Convertor.int32ToByteArray(v);
    }

    private void queue(INanoPacket packet, NanoChannel channel) {
        packet.setChannel(channel);
        byte[] bytes = NanoPacketFactory.assemblePacket(packet, console);
        // Each entry is a four-byte little-endian length followed by the assembled packet, the
        // same framing the reader thread in connect reads from the client.
        script.write(Convertor.int32ToByteArrayLE(bytes.length), 0, 4);
        script.write(bytes, 0, bytes.length);
    }

    private void createAndOpen(NanoChannel channel, String name, int id) {
        ChannelCreate create = new ChannelCreate(name, b4(0));
        // The id goes into the header and is registered in the context before assembly, so the
        // assembled packet carries this id.
        create.getHeader().setChannelId(Convertor.intToByteArray(id));
        console.registerChannel(create);
        queue(create, channel);
        // An empty ChannelOpen follows each create.
        queue(new ChannelOpen(new byte[0]), channel);
    }

    private void connect() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // A free UDP port is found by binding and closing a socket. The client later uses that
        // port, so the input frames it sends there come back to it.
        DatagramSocket free = new DatagramSocket(0);
        int udpPort = free.getLocalPort();
        free.close();
        // accept below waits for the connection this client opens; the session carries no
        // configuration here.
        client = new NanoClient("127.0.0.1", new GamestreamSession("s", null, server.getLocalPort(), udpPort));
        final Socket socket = server.accept();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // The loop ends only when reading or parsing throws, such as when the client's
                    // side of the socket closes.
                    while (true) {
                        // The prefix is little-endian and readInt reads big-endian, so
                        // reverseBytes restores the length.
                        byte[] packet = new byte[Integer.reverseBytes(in.readInt())];
                        in.readFully(packet);
                        INanoPacket p = NanoPacketFactory.parsePacket(packet, console);
                        sent.add(p.getClass().getSimpleName() + "/" + p.getNanoChannel());
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
        // The ACK, carrying 777, is appended after the channel messages already scripted before
        // connect, and the whole script then goes out in one write.
        queue(new ControlHandshake(ControlHandshakeType.ACK, Convertor.intToByteArray(777)), NanoChannel.TCP_BASE);
        // One write, so the client reads it whole
        socket.getOutputStream().write(script.toByteArray());
    }

    @After
    public void tearDown() throws Exception {
        client.stop();
        server.close();
    }

    /**
     * Scripts six channels with ids 1 to 6, with console handshakes on video, audio and input and
     * an InputClientHandshake on INPUT_FEEDBACK. connect then sends everything, and
     * initializeProtocolAsync runs the client's side.
     */
    private void scriptWholeSession() throws Exception {
        createAndOpen(NanoChannel.VIDEO, NanoChannelClass.Video, 1);
        ArrayList<VideoFormat> videoFormats = new ArrayList<>();
        videoFormats.add(new VideoFormat(b4(30), b4(1280), b4(720), VideoCodec.H264, null, null, null, null, null));
        queue(new VideoServerHandshake(b4(5), b4(1280), b4(720), b4(30), new byte[8], videoFormats), NanoChannel.VIDEO);
        createAndOpen(NanoChannel.AUDIO, NanoChannelClass.Audio, 2);
        queue(new AudioServerHandshake(b4(4), new byte[8],
                Collections.singletonList(new AudioFormat(2, 48000, AudioCodec.AAC))), NanoChannel.AUDIO);
        createAndOpen(NanoChannel.CHAT_AUDIO, NanoChannelClass.ChatAudio, 3);
        createAndOpen(NanoChannel.CONTROL, NanoChannelClass.Control, 4);
        createAndOpen(NanoChannel.INPUT, NanoChannelClass.Input, 5);
        // 42 is the initial frame id; the input test expects the first InputFrame to carry it.
        queue(new InputServerHandshake(b4(3), b4(1280), b4(720), b4(10), b4(42)), NanoChannel.INPUT);
        createAndOpen(NanoChannel.INPUT_FEEDBACK, NanoChannelClass.InputFeedback, 6);
        queue(new InputClientHandshake(b4(0), new byte[8]), NanoChannel.INPUT_FEEDBACK);
        connect();
        client.initializeProtocolAsync();
    }

    @Test
    public void everyChannelOpensWithItsHandshakeAndCountsDownTheLatch() throws Exception {
        scriptWholeSession();

        // Every channel has counted down by the time initializeProtocolAsync returns.
        assertEquals(0, client.getChannelsCountDownLatch().getCount());
        // On CHAT_AUDIO and INPUT_FEEDBACK the client sends the server-style handshake. The INPUT
        // client handshake comes last, after every channel is open.
        List<String> expected = Arrays.asList("ControlHandshake/TCP_BASE",
                "ChannelOpen/VIDEO", "VideoClientHandshake/VIDEO", "VideoControl/VIDEO",
                "ChannelOpen/AUDIO", "AudioClientHandshake/AUDIO", "AudioControl/AUDIO",
                "ChannelOpen/CHAT_AUDIO", "AudioServerHandshake/CHAT_AUDIO",
                "ChannelOpen/CONTROL", "ControllerEvent/CONTROL",
                "ChannelOpen/INPUT", "ChannelOpen/INPUT_FEEDBACK", "InputServerHandshake/INPUT_FEEDBACK",
                "InputClientHandshake/INPUT");
        // Polls up to 40 times 50 ms, two seconds in all, for the reader thread to record all 15
        // packets.
        for (int i = 0; i < 40 && sent.size() < expected.size(); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, sent);
    }

    @Test
    public void buttonAndAxisChangesLandInInputFrames() throws Exception {
        scriptWholeSession();

        // Each change yields its own InputFrame, sent over UDP to the client's own port.
        client.sendCommand(NanoGamepadButton.A, true);
        client.sendAnalog(NanoGamepadAxis.LEFT_X, 12000f);

        List<InputFrame> frames = new ArrayList<>();
        while (frames.size() < 2) {
            // Frames come back through the transport's incoming queue mixed with other packets,
            // which are skipped; each poll waits up to three seconds.
            INanoPacket p = client.getTransport().getIncomingTCPMessagesQueue().poll(3, TimeUnit.SECONDS);
            assertNotNull("input frame not received", p);
            if (p instanceof InputFrame) {
                frames.add((InputFrame) p);
            }
        }
        // UDP may reorder the two frames, so they are sorted by frame id before checking.
        Collections.sort(frames, (a, b) -> Convertor.byteArrayToInt32(a.frameId) - Convertor.byteArrayToInt32(b.frameId));
        // Frame ids go on from the console's initial one
        assertEquals(42, Convertor.byteArrayToInt32(frames.get(0).frameId));
        assertEquals(1, frames.get(0).buttons.A);
        assertEquals(0f, Convertor.byteArrayToFloat(frames.get(0).analogue.leftThumbX), 0f);
        // The second frame still has A pressed, so each frame carries the whole controller state,
        // not only the change.
        assertEquals(43, Convertor.byteArrayToInt32(frames.get(1).frameId));
        assertEquals(1, frames.get(1).buttons.A);
        assertEquals(12000f, Convertor.byteArrayToFloat(frames.get(1).analogue.leftThumbX), 0f);
    }

    @Test
    public void videoChannelWithoutServerHandshakeDoesNotOpen() throws Exception {
        // Only the video create and open are scripted, with no VideoServerHandshake.
        createAndOpen(NanoChannel.VIDEO, NanoChannelClass.Video, 1);
        connect();
        // The channel is built directly on the client's transport and latch, without
        // initializeProtocolAsync.
        VideoChannel video = new VideoChannel(client.getTransport(), new ChannelOpen(b4(0)),
                client.getChannelsCountDownLatch());

        // Opening must fail without the server handshake and leave the latch at its starting 6.
        assertFalse(video.openAsync().call());
        assertEquals(6, client.getChannelsCountDownLatch().getCount());
    }
}
