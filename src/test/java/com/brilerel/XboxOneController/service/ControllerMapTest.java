package com.brilerel.XboxOneController.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brilerel.XboxOneController.model.ControllerButton;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerMapTest {

    private List<String> keyCodes(String map) {
        List<String> codes = new ArrayList<>();
        for (ControllerButton button : new ControllerProcessingService().processButtons(
                RuntimeEnvironment.getApplication(), map, 720, 600)) {
            String code = button.getKeyCode();
            if (!"HOME".equals(code) && !"STREAM".equals(code)) {
                assertNotNull(button.getName(), NanoGamepadButton.get(code));
            }
            codes.add(code);
        }
        return codes;
    }

    @Test
    public void everyControllerButtonOfTheMapsIsANanoButton() {
        List<String> remote = keyCodes("rc_01");
        assertEquals(NanoGamepadButton.values().length + 2, remote.size());
        for (NanoGamepadButton button : NanoGamepadButton.values()) {
            remote.remove(button.name());
        }
        remote.sort(null);
        assertEquals("[HOME, STREAM]", remote.toString());
        assertEquals(NanoGamepadButton.values().length, keyCodes("rc_stream").size());
    }
}
