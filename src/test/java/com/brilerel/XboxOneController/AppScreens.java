/*
 * Base for Robolectric screen tests: before each test it builds MainActivity through create, start
 * and resume and drains the main looper. The helpers tap, go and screen drive and read the
 * navigation, each draining the looper after acting so assertions see the settled UI. shows
 * searches the view tree for a visible exact text.
 */
package com.brilerel.XboxOneController;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does and works its screens as a user does (base of the screen tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreens {

    protected MainActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due now; tasks delayed to a later time
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(int id) {
        // If the id is not in the current layout findViewById gives null and the click throws.
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    protected void go(int destination) {
        activity.getNavController().navigate(destination);
        idle();
    }

    protected int screen() {
        // The id is one of the navigation destination ids, comparable with what go is given.
        return activity.getNavController().getCurrentDestination().getId();
    }

    /** True if a visible text view under root shows text. */
    protected static boolean shows(View root, String text) {
        // Only the view's own visibility flag is checked; a hidden parent ends the search for its
        // whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Exact match of the characters, so styled text matches but a substring does not.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }
}
