package com.brilerel.XboxOneController.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.brilerel.XboxOneController.XboxAPI;
import com.brilerel.XboxOneController.remote.XboxController;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadAxis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap draw(View view) {
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void wheelAndSpeedBarDrawWhatTheyAreGiven() {
        WheelView wheel = new WheelView(context);
        Bitmap level = draw(wheel);
        wheel.setAttitude(0, 45);
        assertFalse(level.sameAs(draw(wheel)));

        VerticalSpeedBarView speedBar = new VerticalSpeedBarView(context);
        Bitmap still = draw(speedBar);
        speedBar.setSpeedBar(300);
        assertFalse(still.sameAs(draw(speedBar)));
    }

    @Test
    public void joystickReportsItsMoveAndZeroesItsAxesOnRelease() {
        final Map<NanoGamepadAxis, Float> axes = new EnumMap<>(NanoGamepadAxis.class);
        final XboxController controller = new XboxController() {
            @Override
            public void updateAnalog(NanoGamepadAxis axis, float value) {
                axes.put(axis, value);
            }
        };
        XboxAPI xboxAPI = (XboxAPI) Proxy.newProxyInstance(XboxAPI.class.getClassLoader(),
                new Class<?>[]{XboxAPI.class}, (proxy, method, args) -> controller);
        final List<int[]> moves = new ArrayList<>();
        JoystickView stick = new JoystickView(context);
        stick.setXboxAPI(xboxAPI);
        stick.setLeftJoystick(false);
        stick.setOnMoveListener((angle, strength) -> moves.add(new int[]{angle, strength}));
        stick.layout(0, 0, 200, 200);

        touch(stick, MotionEvent.ACTION_DOWN, 100, 100);
        touch(stick, MotionEvent.ACTION_MOVE, 100, 0);
        touch(stick, MotionEvent.ACTION_MOVE, 0, 100);
        assertEquals(0, moves.get(0)[1]);
        assertEquals(90, moves.get(1)[0]);
        assertEquals(100, moves.get(1)[1]);
        assertEquals(180, moves.get(2)[0]);

        touch(stick, MotionEvent.ACTION_UP, 0, 100);
        assertEquals(stick.getCenterX(), stick.getPosX());
        assertEquals(stick.getCenterY(), stick.getPosY());
        assertEquals(0f, axes.get(NanoGamepadAxis.RIGHT_X), 0);
        assertEquals(0f, axes.get(NanoGamepadAxis.RIGHT_Y), 0);
        assertTrue(!axes.containsKey(NanoGamepadAxis.LEFT_X));
    }

    private static void touch(View view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
