package com.brilerel.XboxOneController.ui.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilerel.XboxOneController.AppScreens;
import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.common.Utils;
import com.github.angads25.toggle.widget.LabeledSwitch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsFragmentTest extends AppScreens {

    @Test
    public void choicesAreKeptAndReadBack() {
        go(R.id.navigation_settings);
        SeekBar strength = activity.findViewById(R.id.controller_vibrate_strength_seekbar);
        strength.setProgress(8);
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        LabeledSwitch vibrate = activity.findViewById(R.id.allow_vibrate_switch);
        LabeledSwitch saveDevice = activity.findViewById(R.id.save_xbox_ip_switch);
        boolean vibrateWas = vibrate.isOn();
        boolean saveDeviceWas = saveDevice.isOn();
        tap(vibrate);
        tap(saveDevice);

        activity.getNavController().popBackStack();
        idle();
        go(R.id.navigation_settings);
        assertEquals("8", ((TextView) activity.findViewById(R.id.seekbar_value)).getText().toString());
        assertEquals(8, ((SeekBar) activity.findViewById(R.id.controller_vibrate_strength_seekbar)).getProgress());
        assertEquals(!vibrateWas, ((LabeledSwitch) activity.findViewById(R.id.allow_vibrate_switch)).isOn());
        assertEquals(!saveDeviceWas, ((LabeledSwitch) activity.findViewById(R.id.save_xbox_ip_switch)).isOn());

        SharedPreferences sharedpref = activity.getSharedPreferences("xboxAppSettings", 0);
        assertEquals(8, Utils.getControllerVibrateStrength(sharedpref));
        assertEquals(!vibrateWas, Utils.isEnableVibrate(sharedpref));
        assertEquals(!saveDeviceWas, Utils.isEnableSaveLastConnectedIP(sharedpref));
    }

    @Test
    public void privacyPolicyOpens() {
        go(R.id.navigation_settings);
        tap(R.id.layout_open_policy);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
