/*
 * Shows a dialog asking the user to rate the app and opens the app's store page if they accept.
 * Whether the dialog was shown is remembered in the same xboxAppSettings preferences that
 * IAPService writes.
 */
package com.brilerel.XboxOneController.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.brilerel.XboxOneController.R;

/**
 * Asks the user to rate the app in the store.
 */
public class RateAppService {

    /**
     * Preference key that is set to true once the dialog is about to be shown.
     */
    private static final String SHOWED_RATE_DIALOG = "SHOWED_RATE_DIALOG";

    /**
     * @param activity the activity to show the dialog over
     * @param onlyOnce if true, the dialog is not shown again once it was shown
     */
    public static void showRateDialog(final Activity activity, boolean onlyOnce) {
        SharedPreferences sharedpref = activity.getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);
        if (onlyOnce && sharedpref.getBoolean(SHOWED_RATE_DIALOG, false)) {
            return;
        }
        // The flag is stored before the dialog shows, even when onlyOnce is false, so any later
        // onlyOnce call returns early.
        sharedpref.edit().putBoolean(SHOWED_RATE_DIALOG, true).apply();

        // The later button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity);
                    }
                })
                .setNeutralButton(R.string.rate_dialog_later_button, null)
                .show();
    }

    private static void openStorePage(Activity activity) {
        // The store address is built from the running app's package name.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}
