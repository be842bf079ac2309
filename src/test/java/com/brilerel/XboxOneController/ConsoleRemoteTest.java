package com.brilerel.XboxOneController;

import static com.brilerel.XboxOneController.ConsoleStandIn.ADDRESS;
import static com.brilerel.XboxOneController.ConsoleStandIn.awaitScreen;
import static com.brilerel.XboxOneController.ConsoleStandIn.click;
import static com.brilerel.XboxOneController.ConsoleStandIn.connectByAddress;
import static com.brilerel.XboxOneController.ConsoleStandIn.shows;
import static com.brilerel.XboxOneController.ConsoleStandIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brilerel.XboxOneController.model.ControllerButton;
import com.brilerel.XboxOneController.remote.enums.GamepadButtons;
import com.brilerel.XboxOneController.service.ControllerProcessingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The remote screen connected to the console stand-in: what the user touches reaches the console.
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
        console.await("NANO READY");
        try {
            androidx.fragment.app.Fragment nav = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            Object f = nav.getChildFragmentManager().getFragments().get(0);
            java.lang.reflect.Field fl = com.brilerel.XboxOneController.ui.fragments.remote.RemoteFragment.class.getDeclaredField("controllerButtons");
            fl.setAccessible(true);
            java.util.List<?> l = (java.util.List<?>) fl.get(f);
            System.out.println("DEBUG buttons " + l.size() + " first " + (l.isEmpty() ? null : ((ControllerButton) l.get(0)).getRect()) + " image " + activity.findViewById(R.id.controllerImage).getWidth());
        } catch (Exception e) { throw new RuntimeException(e); }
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
        console.await(console.await(from, "INPUT", "down=[A]") + 1, "INPUT", "down=[]");
    }

    @Test
    public void aTriggerSendsItsAnalogueValue() {
        int from = console.recorded();
        tap("LT");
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
        touch(stick, MotionEvent.ACTION_DOWN, x, y);
        touch(stick, MotionEvent.ACTION_MOVE, x + y, 0); // up and to the right, at 45 degrees
        console.await(from, "INPUT", "lx=23169 ly=23169 rx=0 ry=0");
    }

    @Test
    public void sendGamepadCommandReachesTheInputChannel() {
        activity.getXboxController().client.sendGamepadCommand(GamepadButtons.B);
        console.await("GAMEPAD channel=input buttons=0x20");
    }

    @Test
    public void aSilentConsoleIsReportedLostAtTheNextCommandAndDisconnected() throws Exception {
        console.fallSilent();
        ConsoleStandIn.pass(10500);
        tap("A");
        waitFor("the lost connection message", () -> shows(activity.getWindow().getDecorView(), "Lost connection with the Xbox Device"));
        assertFalse(activity.getXboxController().isConnected());
    }

    private void tap(String name) {
        ImageView image = activity.findViewById(R.id.controllerImage);
        Rect rect = null;
        for (ControllerButton button : new ControllerProcessingService().processButtons(activity, "rc_01", image.getWidth(), image.getHeight())) {
            if (button.getName().equals(name)) {
                rect = button.getRect();
            }
        }
        View overlay = activity.findViewById(R.id.controller_button_overlay_shrink);
        touch(overlay, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(overlay, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
