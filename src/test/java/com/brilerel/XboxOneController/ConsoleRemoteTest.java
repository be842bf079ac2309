/*
 * Each test starts connected: @Before opens a ConsoleStandIn, connects by address, waits for the
 * remote screen and for the console's NANO READY line, and @After disconnects and closes it. Input
 * is checked through the lines ConsoleStandIn records; a test notes recorded() before acting and
 * awaits a match from that index on, so lines from earlier actions cannot satisfy it. Buttons are
 * touched at the centre of the rectangles ControllerProcessingService computes for rc_01, so
 * presses go through the same hit areas a user's do. Stream frames are compared by size and CRC32.
 */
package com.brilerel.XboxOneController;

import static com.brilerel.XboxOneController.ConsoleStandIn.ADDRESS;
import static com.brilerel.XboxOneController.ConsoleStandIn.awaitScreen;
import static com.brilerel.XboxOneController.ConsoleStandIn.click;
import static com.brilerel.XboxOneController.ConsoleStandIn.connectByAddress;
import static com.brilerel.XboxOneController.ConsoleStandIn.shows;
import static com.brilerel.XboxOneController.ConsoleStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.brilerel.XboxOneController.common.Utils;
import com.brilerel.XboxOneController.model.ControllerButton;
import com.brilerel.XboxOneController.remote.XboxController;
import com.brilerel.XboxOneController.remote.enums.GamepadButtons;
import com.brilerel.XboxOneController.remote.nano.consumer.AACFrame;
import com.brilerel.XboxOneController.remote.nano.consumer.H264Frame;
import com.brilerel.XboxOneController.service.ControllerProcessingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.zip.CRC32;

/**
 * The remote screen connected to the console stand-in: what the user touches reaches the console,
 * and the console's stream reaches the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleRemoteTest {
    private ConsoleStandIn console;
    private MainActivity activity;

    @Before
    public void connect() throws Exception {
        console = new ConsoleStandIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.navigation_connect_button);
        connectByAddress(activity, ADDRESS);
        awaitScreen(activity, R.id.navigation_remote);
        // No test acts until the console has logged this line.
        console.await("NANO READY");
    }

    @After
    public void disconnect() throws Exception {
        activity.getXboxController().disconnect();
        console.close();
    }

    @Test
    public void touchingASendsAFrameWithADownThenOneWithAUp() {
        int from = console.recorded();
        tap("A");
        // The inner await returns the index of the press line and the outer one searches from just
        // past it, so the release must come after the press.
        console.await(console.await(from, "INPUT", "down=[A]") + 1, "INPUT", "down=[]");
    }

    @Test
    public void aTriggerSendsItsAnalogueValue() {
        int from = console.recorded();
        tap("LT");
        // Same ordering for the trigger: its full value on press, then zero after release.
        console.await(console.await(from, "INPUT", "lt=255") + 1, "INPUT", "lt=0");
    }

    @Test
    public void homeReturnsToTheHomeScreen() {
        tap("HOME");
        awaitScreen(activity, R.id.navigation_home);
    }

    @Test
    public void movingTheLeftStickSendsTheLeftAxes() {
        View stick = activity.findViewById(R.id.joystick_left_thumb);
        int from = console.recorded();
        int x = stick.getWidth() / 2, y = stick.getHeight() / 2;
        // The press lands on the centre, where the knob already rests.
        touch(stick, MotionEvent.ACTION_DOWN, x, y);
        touch(stick, MotionEvent.ACTION_MOVE, x + y, 0); // up and to the right, at 45 degrees
        // The move puts the touch y right of and y above the centre, equal both ways, so the two
        // left axes come out equal and the right ones stay zero.
        console.await(from, "INPUT", "lx=23169 ly=23169 rx=0 ry=0");
    }

    @Test
    public void sendGamepadCommandReachesTheInputChannel() {
        // Calls the client directly, skipping touch handling, to check which channel this command
        // goes out on.
        activity.getXboxController().client.sendGamepadCommand(GamepadButtons.B);
        console.await("GAMEPAD channel=input buttons=0x20");
    }

    @Test
    public void aSilentConsoleIsReportedLostAtTheNextCommandAndDisconnected() throws Exception {
        // The console stops answering and ConsoleStandIn.pass lets time go by; the tap then
        // supplies the next command, which is where the loss must be reported.
        console.fallSilent();
        ConsoleStandIn.pass(10500);
        tap("A");
        waitFor("the lost connection message", () -> shows(activity.getWindow().getDecorView(), "Lost connection with the Xbox Device"));
        assertFalse(activity.getXboxController().isConnected());
    }

    @Test
    public void theConsolesVideoAndAudioFramesArriveWholeAndInOrder() {
        XboxController controller = activity.getXboxController();
        assertFrames("VIDEO", () -> {
            H264Frame frame = controller.getVideoFrame();
            // Null means no frame yet; assertFrames then keeps waiting.
            return frame == null ? null : describe(ByteBuffer.wrap(frame.getRawData()));
        });
        assertFrames("AUDIO", () -> {
            AACFrame frame = controller.getAudioFrame();
            return frame == null ? null : describe(ByteBuffer.wrap(frame.getRawData()));
        });
    }

    @Test
    public void streamShowsTheConsolesVideoAndPlaysItsAudio() {
        // Copy-on-write lists because the decoder callbacks may add from another thread while the
        // test reads sizes and iterates.
        List<String> video = new CopyOnWriteArrayList<>(), audio = new CopyOnWriteArrayList<>();
        // Registered before openStream so the codecs the stream screen creates are these; each
        // input buffer is described as it is queued.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> video.add(describe(in))));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> audio.add(describe(in))));
        openStream();
        TextureView screen = activity.findViewById(R.id.textureView);
        // the surface the system hands a shown TextureView
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), screen.getWidth(), screen.getHeight());
        waitFor("5 video and 5 audio frames decoded", () -> video.size() >= 5 && audio.size() >= 5);
        // The iterator is made once and bound, so each call returns the next decoded frame in
        // order; five are already there, so next does not run out.
        assertFrames("VIDEO", video.iterator()::next);
        assertFrames("AUDIO", audio.iterator()::next);
    }

    @Test
    public void streamNotBoughtSaysItCannotStreamNow() {
        tap("STREAM");
        // Without stream mode marked bought, STREAM only shows this toast and navigation stays on
        // the remote.
        assertEquals("Can't Stream right now, please try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.navigation_remote, activity.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void streamOpacityAndJoysticksAreKeptAndBackReturnsToTheRemote() {
        openStream();
        SeekBar opacity = activity.findViewById(R.id.controls_opacity_value_seekbar_in_remote);
        // A fifth of the track past the left padding; e.g. width 500 with paddings of 20 gives 20
        // + 460/5 = 112. The checks below expect progress 2 and alpha 0.2.
        int x = opacity.getPaddingLeft() + (opacity.getWidth() - opacity.getPaddingLeft() - opacity.getPaddingRight()) / 5;
        touch(opacity, MotionEvent.ACTION_DOWN, x, opacity.getHeight() / 2);
        touch(opacity, MotionEvent.ACTION_UP, x, opacity.getHeight() / 2);
        assertEquals(0.2f, activity.findViewById(R.id.controls_layout).getAlpha(), 0.001f);
        click(activity, R.id.show_joysticks_switch);
        // One click turns the switch off and hides the joystick row.
        assertEquals(View.GONE, activity.findViewById(R.id.joysticks_linear_layout_row).getVisibility());

        click(activity, R.id.back_to_controller);
        awaitScreen(activity, R.id.navigation_remote);
        // The stream screen is opened again, so the progress, alpha and switch checked next must
        // come back from what was kept.
        openStream();
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.controls_opacity_value_seekbar_in_remote)).getProgress());
        assertEquals(0.2f, activity.findViewById(R.id.controls_layout).getAlpha(), 0.001f);
        assertFalse(((Switch) activity.findViewById(R.id.show_joysticks_switch)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.joysticks_linear_layout_row).getVisibility());
    }

    @Test
    public void theSixthPressOfTheFirstConnectionAsksForARating() {
        String title = activity.getString(R.string.rate_dialog_title);
        // Five presses, one short of the count the rating request waits for.
        for (int press = 1; press < 6; press++) {
            tap("A");
        }
        // The latest dialog so far must not carry the rating title; after the sixth press it must.
        assertFalse(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title));
        tap("A");
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title));
    }

    /** Stream mode marked bought, STREAM on the controller. */
    private void openStream() {
        // Marks stream mode bought directly in preferences instead of going through a purchase.
        Utils.setUserGotStreamMode(activity.getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE), true);
        tap("STREAM");
        awaitScreen(activity, R.id.navigation_stream);
    }

    /**
     * The size is read first because CRC32.update consumes the buffer, moving its position to the
     * limit. The leading space lets the result be matched with endsWith against a console line,
     * e.g. " size=1200 crc=...".
     */
    private static String describe(ByteBuffer frame) {
        CRC32 crc = new CRC32();
        int size = frame.remaining();
        crc.update(frame);
        return " size=" + size + " crc=" + crc.getValue();
    }

    /** The next 5 frames, described, are the ones the stand-in sent, in its order. */
    private void assertFrames(String kind, Supplier<String> next) {
        // n counts five frames; line is the console index, set to the next matching frame line and
        // then moved one past it so the next round finds the following frame.
        for (int n = 0, line = 0; n < 5; n++, line++) {
            line = console.await(line, kind + " frame=");
            // A one-element array because the lambda cannot assign a local; it keeps the fetched
            // description for the failure message.
            String[] frame = new String[1];
            // Waits until the supplier yields a frame; each successful call takes the next one, so
            // the order compared is the order delivered.
            waitFor(kind + " frame " + n, () -> (frame[0] = next.get()) != null);
            // Only the tail is compared, the size and CRC that end the console's line.
            assertTrue(frame[0] + " is not " + console.line(line), console.line(line).endsWith(frame[0]));
        }
    }

    private void tap(String name) {
        ImageView image = activity.findViewById(R.id.controllerImage);
        Rect rect = null;
        // Rectangles are rebuilt at the image's current size; if two buttons share a name the last
        // wins, and an unknown name leaves rect null so the touch below throws.
        for (ControllerButton button : new ControllerProcessingService().processButtons(activity, "rc_01", image.getWidth(), image.getHeight())) {
            if (button.getName().equals(name)) {
                rect = button.getRect();
            }
        }
        View overlay = activity.findViewById(R.id.controller_button_overlay_shrink);
        touch(overlay, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        // Press and release at the same point, a tap with no movement.
        touch(overlay, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now and no meta keys are held; idling afterwards lets
        // handlers posted by the touch run before the next step.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
