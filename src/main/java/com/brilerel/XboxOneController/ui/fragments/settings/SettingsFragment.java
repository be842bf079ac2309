/*
 * Settings screen that links three preferences to widgets: controller vibration strength, app
 * vibration on or off, and saving the last connected console IP. It also offers a privacy-policy
 * dialog. Each helper sets its widget from the current value read through Utils, and its listener
 * writes changes into the "xboxAppSettings" preferences with apply. sharedpref must be assigned
 * before the helpers run.
 */
package com.brilerel.XboxOneController.ui.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.common.Utils;

import java.util.logging.Logger;

public class SettingsFragment extends Fragment {

    private static final Logger Log = Logger.getLogger(SettingsFragment.class.getName());
    private SharedPreferences sharedpref;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        // getActivity() must be non-null here; the listeners keep this application context for
        // vibrator lookups.
        Context context = getActivity().getApplicationContext();

        // Assigned before the helper calls below, which read it and write to it.
        sharedpref = context.getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);

        controllerVibrateStrengthSettings(root, context);
        appVibrateSettings(root, context);
        saveLastIPAddressSettings(root, context);
        // Built once for each view creation and reused on every tap.
        final AlertDialog privacyPolicyDialog = getPrivacyPolicyDialog();

        LinearLayout openPolicyLayout = root.findViewById(R.id.layout_open_policy);

        openPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyPolicyDialog.show();;
            }
        });

        return root;
    }

    /**
     * Cancelable, with no buttons, so a back press or a tap outside closes it.
     */
    private AlertDialog getPrivacyPolicyDialog()
    {
        FragmentActivity activity = getActivity();
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_policy, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);

        builder.setCancelable(true);
        builder.setView(dialogLayout);
        return builder.create();
    }



    /**
     * The switch starts from the stored flag, and each toggle writes the matching boolean straight
     * away.
     */
    private void saveLastIPAddressSettings(View root, Context context)
    {
        LabeledSwitch enableSaveLastDeviceSwitch = root.findViewById(R.id.save_xbox_ip_switch);

        boolean isEnableSaveLastIP = Utils.isEnableSaveLastConnectedIP(sharedpref);
        enableSaveLastDeviceSwitch.setOn(isEnableSaveLastIP);
        enableSaveLastDeviceSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn)
                {
                    sharedpref.edit().putBoolean("ENABLE_SAVE_LAST_CONNECTED_DEVICE", true).apply();
                }
                else
                {
                    sharedpref.edit().putBoolean("ENABLE_SAVE_LAST_CONNECTED_DEVICE", false).apply();
                }
            }
        });
    }

    /**
     * Turning vibration on writes the flag first and then triggers a confirming vibration; turning
     * it off only writes the flag.
     */
    private void appVibrateSettings(View root, Context context)
    {
        LabeledSwitch labeledSwitch = root.findViewById(R.id.allow_vibrate_switch);

        boolean isEnableVibrate = Utils.isEnableVibrate(sharedpref);
        labeledSwitch.setOn(isEnableVibrate);
        labeledSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn)
                {
                    sharedpref.edit().putBoolean("ENABLE_VIBRATE", true).apply();
                    Utils.vibrate((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE), sharedpref);
                }
                else
                    sharedpref.edit().putBoolean("ENABLE_VIBRATE", false).apply();
            }
        });
    }

    /**
     * Strength runs from 0 to 10, and the label shows the current number. Each change above zero
     * gives a preview vibration at that strength, since fromUser is not checked. Dragging to 6
     * calls vibrateController with 6 and shows "6", while 0 updates the label with no vibration.
     */
    private void controllerVibrateStrengthSettings(View root, Context context)
    {
        int strengthValue = Utils.getControllerVibrateStrength(sharedpref);

        SeekBar vibrateStrengthSeekBar = root.findViewById(R.id.controller_vibrate_strength_seekbar);
        vibrateStrengthSeekBar.setProgress(strengthValue);

        vibrateStrengthSeekBar.setMax(10);
        TextView seekbarValue = root.findViewById(R.id.seekbar_value);
        seekbarValue.setText(String.valueOf(strengthValue));
        vibrateStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 0)
                {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    Utils.vibrateController(vibrator, progress);
                }
                seekbarValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved once, when the drag ends.
                sharedpref.edit().putInt("CONTROLLER_VIBRATE_STRENGTH_KEY", seekBar.getProgress()).apply();
            }
        });
    }

}
