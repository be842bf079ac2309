package com.brilerel.XboxOneController.service.stream;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.remote.XboxController;
import com.brilerel.XboxOneController.remote.nano.consumer.AACFrame;
import com.brilerel.XboxOneController.remote.nano.consumer.H264Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaCoreConsumerTest {

    @Test
    public void framesReachTheDecodersInOrderOnceTheSurfaceExists() throws Exception {
        final List<Byte> video = new CopyOnWriteArrayList<>();
        final List<Byte> audio = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> video.add(in.get(0))));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> audio.add(in.get(0))));
        final Queue<H264Frame> videoFrames = new ConcurrentLinkedQueue<>();
        final Queue<AACFrame> audioFrames = new ConcurrentLinkedQueue<>();
        for (int i = 1; i <= 3; i++) {
            videoFrames.add(new H264Frame(new byte[]{(byte) i, 0, 0}, i, i));
            audioFrames.add(new AACFrame(new byte[]{(byte) i, 0}, i, i));
        }
        final XboxController controller = new XboxController() {
            @Override
            public H264Frame getVideoFrame() {
                return videoFrames.poll();
            }

            @Override
            public AACFrame getAudioFrame() {
                return audioFrames.poll();
            }
        };
        MediaCoreConsumer consumer = new MediaCoreConsumer();
        consumer.setXboxAPI((XboxAPI) Proxy.newProxyInstance(XboxAPI.class.getClassLoader(),
                new Class<?>[]{XboxAPI.class}, (proxy, method, args) -> controller));
        consumer.startDecoding();
        Thread.sleep(100);
        assertEquals(3, videoFrames.size());

        consumer.setSurface(new Surface(new SurfaceTexture(0)));
        for (int i = 0; i < 250 && (video.size() < 3 || audio.size() < 3); i++) {
            Thread.sleep(20);
        }
        consumer.stopDecoding();
        assertEquals(Arrays.asList((byte) 1, (byte) 2, (byte) 3), video);
        assertEquals(Arrays.asList((byte) 1, (byte) 2, (byte) 3), audio);
    }
}
