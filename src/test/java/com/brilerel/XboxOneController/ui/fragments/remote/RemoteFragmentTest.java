package com.brilerel.XboxOneController.ui.fragments.remote;

import static com.brilerel.XboxOneController.ConsoleStandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.DialogFragment;

import com.brilerel.XboxOneController.AppScreens;
import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.model.ControllerButton;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemoteFragmentTest extends AppScreens {

    @Test
    public void usingTheRemoteWithoutAdsFreePopsUpPremiumFeatures() throws Exception {
        go(R.id.navigation_remote);
        RemoteFragment remote = (RemoteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        remote.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1; // a pop-up, and the premium one
            }
        };
        // the fragment's own scheduler is private: one that keeps the schedule asked for but runs its first round at once
        List<Long> asked = new ArrayList<>();
        Field scheduler = RemoteFragment.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        scheduler.set(remote, new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
                asked.addAll(Arrays.asList(unit.toSeconds(initialDelay), unit.toSeconds(period)));
                return super.scheduleAtFixedRate(command, 0, period, unit);
            }
        });

        for (ControllerButton button : remote.controllerButtons) {
            if (button.getName().equals("A")) {
                Rect rect = button.getRect();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    long now = SystemClock.uptimeMillis();
                    remote.controllerLayoutViewShrink.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rect.centerX(), rect.centerY(), 0));
                }
            }
        }
        waitFor("the premium features pop-up", () -> {
            DialogFragment premium = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragPremiumFeatures");
            return premium != null && premium.getDialog() != null && premium.getDialog().isShowing();
        });
        assertEquals(Arrays.asList(150L, 300L), asked);
    }
}
