/*
 * Checks MainActivity's navigation under Robolectric: the home screen at start, the destination of
 * each home button, both contact links and both home dialogs. The activity, screen, shows, tap, go
 * and idle used here come from AppScreens.
 */
package com.brilerel.XboxOneController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;

public class MainActivityTest extends AppScreens {

    @Test
    public void startShowsHome() {
        assertEquals(R.id.navigation_home, screen());
        assertTrue(shows("Connect"));
        assertTrue(shows("Premium Features"));
    }

    @Test
    public void homeButtonsReachTheirScreens() {
        // Each row holds a home button, the destination it must reach, and a view id that must
        // then be found in the activity.
        int[][] buttonScreenView = {
                {R.id.navigation_remote_button, R.id.navigation_remote, R.id.controllerImage},
                {R.id.navigation_connect_button, R.id.navigation_connect, R.id.row_add_device_manually_father_container},
                {R.id.navigation_settings_button, R.id.navigation_settings, R.id.controller_vibrate_strength_seekbar},
                {R.id.navigation_help_button, R.id.navigation_help, R.id.contact_button_text_from_help},
                {R.id.navigation_ads_free_button, R.id.navigation_ads_free, R.id.button_pay_ads_free},
        };
        for (int[] row : buttonScreenView) {
            tap(row[0]);
            assertEquals(row[1], screen());
            assertNotNull(activity.findViewById(row[2]));
            // Popping the back stack and idling returns to home, so each row starts from the same
            // screen.
            activity.getNavController().popBackStack();
            idle();
            assertEquals(R.id.navigation_home, screen());
        }
    }

    @Test
    public void contactLinksFromHomeAndHelpReachContact() {
        tap(R.id.contact_button_text);
        assertEquals(R.id.navigation_contact, screen());
        assertTrue(shows("This is contact fragment"));

        // Goes straight to help, so the second contact link is tapped on its own screen.
        go(R.id.navigation_help);
        tap(R.id.contact_button_text_from_help);
        assertEquals(R.id.navigation_contact, screen());
    }

    @Test
    public void homeLinksOpenTheirDialogs() {
        tap(R.id.premium_features_button_text);
        // The dialog is found by its fragment tag; if no fragment has that tag, the lookup gives
        // null and the next line fails.
        DialogFragment premium = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragPremiumFeatures");
        assertTrue(premium.getDialog().isShowing());
        // Dismissed and idled before the next tap, so only the more-apps dialog is open when it is
        // checked.
        premium.dismiss();
        idle();

        tap(R.id.more_apps_button_text);
        DialogFragment moreApps = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragMoreApps");
        assertTrue(moreApps.getDialog().isShowing());
    }
}
