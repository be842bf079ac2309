package com.brilerel.XboxOneController.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.brilerel.XboxOneController.model.ControllerButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ControllerProcessingServiceTest {

    @Test
    public void buttonMapsScaleToThePicture() {
        Context context = RuntimeEnvironment.getApplication();
        for (String map : new String[]{"rc_01", "rc_stream"}) {
            ArrayList<ControllerButton> small = new ControllerProcessingService().processButtons(context, map, 360, 300);
            ArrayList<ControllerButton> large = new ControllerProcessingService().processButtons(context, map, 720, 600);
            assertFalse(small.isEmpty());
            assertEquals(small.size(), large.size());
            for (int i = 0; i < small.size(); i++) {
                Rect s = small.get(i).getRect();
                Rect l = large.get(i).getRect();
                assertTrue(s.width() > 0 && s.height() > 0);
                assertTrue(l.left >= 0 && l.top >= 0 && l.right <= 720 && l.bottom <= 600);
                assertEquals(2 * s.left, l.left, 2);
                assertEquals(2 * s.bottom, l.bottom, 2);
            }
        }
    }
}
