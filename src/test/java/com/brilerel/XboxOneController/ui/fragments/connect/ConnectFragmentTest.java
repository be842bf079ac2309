package com.brilerel.XboxOneController.ui.fragments.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brilerel.XboxOneController.AppScreens;
import com.brilerel.XboxOneController.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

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

    @Test
    public void twoConsolesAnsweringTheSearchAreBothListed() throws Exception {
        go(R.id.navigation_connect);
        Fragment connect = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // what the search hands on for each console that answers, both named XBOXONE
        Method found = ConnectFragment.class.getDeclaredMethod("updateDeviceList", String.class, String.class, Activity.class);
        found.setAccessible(true);
        found.invoke(connect, "192.0.2.1", "XBOXONE", activity);
        found.invoke(connect, "192.0.2.2", "XBOXONE", activity);
        found.invoke(connect, "192.0.2.1", "XBOXONE", activity);
        idle();
        assertEquals(2, ((ListView) activity.findViewById(R.id.device_list)).getAdapter().getCount());
    }
}
