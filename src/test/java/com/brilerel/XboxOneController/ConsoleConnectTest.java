/*
 * Drives MainActivity's connect screen, with a ConsoleStandIn opened in try-with-resources for
 * tests that need an answering console, and asserts where navigation ends and what lands in the
 * xboxAppSettings preferences. The two tests without one cover the failure and cancel paths. The
 * @After disconnect runs after each test so a live connection does not carry into the next.
 */
package com.brilerel.XboxOneController;

import static com.brilerel.XboxOneController.ConsoleStandIn.ADDRESS;
import static com.brilerel.XboxOneController.ConsoleStandIn.awaitScreen;
import static com.brilerel.XboxOneController.ConsoleStandIn.click;
import static com.brilerel.XboxOneController.ConsoleStandIn.connectByAddress;
import static com.brilerel.XboxOneController.ConsoleStandIn.shows;
import static com.brilerel.XboxOneController.ConsoleStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilerel.XboxOneController.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Connecting to the console stand-in from the connect screen: by address, by discovery, automatically,
 * and the ways it fails or is given up.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleConnectTest {
    private MainActivity activity;
    private SharedPreferences settings;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The preferences file the tests read for the saved console and seed before the reconnect
        // test.
        settings = activity.getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);
    }

    @After
    public void disconnect() {
        activity.getXboxController().disconnect();
    }

    @Test
    public void connectingByAddressOpensTheRemoteAndSavesTheConsole() throws Exception {
        // try-with-resources closes the console even when an assertion inside fails.
        try (ConsoleStandIn console = new ConsoleStandIn()) {
            click(activity, R.id.navigation_connect_button);
            connectByAddress(activity, ADDRESS);
            awaitScreen(activity, R.id.navigation_remote);
            // A console reached by a typed address is saved under this name rather than a
            // discovered one.
            assertEquals(ADDRESS, Utils.getLastConnectedIP(settings));
            assertEquals("(Added manually)", settings.getString("xboxDevicename", ""));
        }
    }

    @Test
    public void refreshListsTheConsoleAsXboxOneAndTappingItConnects() throws Exception {
        try (ConsoleStandIn console = new ConsoleStandIn()) {
            click(activity, R.id.navigation_connect_button);
            click(activity, R.id.refresh_note_container);
            ListView list = activity.findViewById(R.id.device_list);
            // Discovery replies come in asynchronously, so the test waits for the adapter to fill
            // instead of checking once.
            waitFor("a discovered console", () -> list.getAdapter().getCount() > 0);
            // getView builds the row the list would show, so its text can be read without laying
            // the list out.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("XBOXONE", ((TextView) row.findViewById(R.id.row_device_name)).getText().toString());
            // Invokes the list's item-click handling as a tap on row 0 would.
            list.performItemClick(row, 0, 0);
            awaitScreen(activity, R.id.navigation_remote);
        }
    }

    @Test
    public void aConsoleThatDoesNotAnswerEndsInCouldNotConnect() {
        click(activity, R.id.navigation_connect_button);
        connectByAddress(activity, ADDRESS);
        // No ConsoleStandIn is open in this test, so nothing answers and the screen must end on
        // the failure text.
        waitFor("the failure message", () -> shows(activity.getWindow().getDecorView(),
                "Couldn't connect - try again or try another device"));
    }

    @Test
    public void cancelWhileTryingGoesBackToTheListDisconnected() {
        click(activity, R.id.navigation_connect_button);
        connectByAddress(activity, ADDRESS);
        // Checked straight after the request and before any reply: the trying-to-connect panel is
        // up.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trying_to_connect_container).getVisibility());
        click(activity, R.id.cancel_connection);
        assertEquals(View.GONE, activity.findViewById(R.id.trying_to_connect_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_list_container).getVisibility());
        // Cancel must drop the controller's connection too, not only swap the panels back.
        assertFalse(activity.getXboxController().isConnected());
    }

    @Test
    public void theConnectScreenReconnectsToTheSavedConsoleOnWifi() throws Exception {
        try (ConsoleStandIn console = new ConsoleStandIn()) {
            // Saving the last console is switched on and seeded, as an earlier connection would
            // have left it.
            settings.edit().putBoolean("ENABLE_SAVE_LAST_CONNECTED_DEVICE", true).apply();
            Utils.updateIpAddressOnSharedPref(settings, ADDRESS, "XBOXONE");
            ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            // The active network is made a connected Wi-Fi one before the screen opens; the remote
            // is then reached with no tap on a device.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            click(activity, R.id.navigation_connect_button);
            awaitScreen(activity, R.id.navigation_remote);
        }
    }
}
