package com.brilerel.XboxOneController.ui.fragments.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.brilerel.XboxOneController.AppScreens;
import com.brilerel.XboxOneController.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConnectFragmentTest extends AppScreens {

    @Test
    public void invalidAddressIsRefused() {
        go(R.id.navigation_connect);
        tap(R.id.row_add_device_manually_father_container);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.row_manually_input_edit_text)).setText("192.168.1.300");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(shows("Invalid ip address"));
        assertFalse(activity.getXboxController().isConnecting());
        assertEquals(R.id.navigation_connect, screen());
    }
}
