package com.brilerel.XboxOneController.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.regex.Pattern;

/**
 * Helpers the screens share: the "xboxAppSettings" preferences, address checks, Wi-Fi state and vibration.
 */
public class Utils {

    private static final String LAST_CONNECTED_IP = "xboxIpAddress";
    private static final String DEVICE_NAME = "xboxDevicename";
    private static final String NUM_OF_CONTROLLER_CONNECTIONS = "NUM_OF_CONTROLLER_CONNECTIONS";
    private static final String USER_ADS_FREE = "USER_ADS_FREE";
    private static final String USER_GOT_STREAM_MODE = "USER_GOT_STREAM_MODE";

    private static final int DEFAULT_VIBRATE_STRENGTH = 5;
    private static final int DEFAULT_CONTROLS_OPACITY = 5;
    private static final long VIBRATE_MILLIS = 40;

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$");

    public static boolean isValidIPAddress(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getRemoteDrawable(Context context, String fileName) {
        return context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
    }

    public static String getLastConnectedIP(SharedPreferences sharedpref) {
        return sharedpref.getString(LAST_CONNECTED_IP, "");
    }

    public static void updateIpAddressOnSharedPref(SharedPreferences sharedpref, String ip, String friendlyName) {
        sharedpref.edit().putString(LAST_CONNECTED_IP, ip).putString(DEVICE_NAME, friendlyName).apply();
    }

    public static boolean isEnableSaveLastConnectedIP(SharedPreferences sharedpref) {
        return sharedpref.getBoolean("ENABLE_SAVE_LAST_CONNECTED_DEVICE", true);
    }

    public static boolean isEnableVibrate(SharedPreferences sharedpref) {
        return sharedpref.getBoolean("ENABLE_VIBRATE", true);
    }

    public static int getControllerVibrateStrength(SharedPreferences sharedpref) {
        return sharedpref.getInt("CONTROLLER_VIBRATE_STRENGTH_KEY", DEFAULT_VIBRATE_STRENGTH);
    }

    public static int getControlsOpacityValue(SharedPreferences sharedpref) {
        return sharedpref.getInt("CONTROLS_OPACITY_VALUE_KEY", DEFAULT_CONTROLS_OPACITY);
    }

    public static boolean isEnableControlsOpacityFromStream(SharedPreferences sharedpref) {
        return sharedpref.getBoolean("ENABLE_CONTROLS_OPACITY_FROM_STREAM", true);
    }

    public static boolean isShowJoysticks(SharedPreferences sharedpref) {
        return sharedpref.getBoolean("SHOW_JOYSTICKS", true);
    }

    public static boolean isShowedGetStreamDialog(SharedPreferences sharedpref) {
        return sharedpref.getBoolean("SHOWED_GET_STREAM_DIALOG", false);
    }

    public static int getNumOfControllerConnections(SharedPreferences sharedpref) {
        return sharedpref.getInt(NUM_OF_CONTROLLER_CONNECTIONS, 0);
    }

    public static void updateNumOfControllerConnections(SharedPreferences sharedpref) {
        sharedpref.edit().putInt(NUM_OF_CONTROLLER_CONNECTIONS, getNumOfControllerConnections(sharedpref) + 1).apply();
    }

    public static boolean getUserAdsFree(SharedPreferences sharedpref) {
        return sharedpref.getBoolean(USER_ADS_FREE, false);
    }

    public static void setUserAdsFree(SharedPreferences sharedpref, boolean adsFree) {
        sharedpref.edit().putBoolean(USER_ADS_FREE, adsFree).apply();
    }

    public static boolean getUserGotStreamMode(SharedPreferences sharedpref) {
        return sharedpref.getBoolean(USER_GOT_STREAM_MODE, false);
    }

    public static void setUserGotStreamMode(SharedPreferences sharedpref, boolean gotStreamMode) {
        sharedpref.edit().putBoolean(USER_GOT_STREAM_MODE, gotStreamMode).apply();
    }

    public static boolean canShowAds(SharedPreferences sharedpref, boolean isAdsFree) {
        return !isAdsFree;
    }

    /**
     * Vibrates once if the user allows vibration.
     */
    public static void vibrate(Vibrator vibrator, SharedPreferences sharedpref) {
        if (isEnableVibrate(sharedpref)) {
            vibrateController(vibrator, getControllerVibrateStrength(sharedpref));
        }
    }

    /**
     * Vibrates once with a strength from 0 (none) to 10 (strongest).
     */
    public static void vibrateController(Vibrator vibrator, int strength) {
        if (vibrator == null || strength <= 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int amplitude = Math.min(255, strength * 255 / 10);
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MILLIS, amplitude));
        } else {
            vibrator.vibrate(VIBRATE_MILLIS * strength / 5);
        }
    }
}
