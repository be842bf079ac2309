/*
 * Launches stubs/xbox/XboxConsole.java with the console address and lets UI tests wait on what it
 * prints. A daemon thread copies each output line into a shared list, and await scans that list.
 * The scan runs inside waitFor, which keeps Robolectric's main looper running meanwhile. The
 * constructor returns only after the process prints READY, and close must be called to end it. The
 * static helpers click views, fill the manual-address dialog, wait for a navigation destination
 * and search the view tree for text.
 */
package com.brilerel.XboxOneController;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavDestination;

import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the console stand-in (stubs/xbox) in the console's network namespace and reads the lines it records;
 * and the steps a user takes on the app's screens to reach it.
 */
public class ConsoleStandIn implements AutoCloseable {
    /**
     * Read once, when the class loads, from the xbox.console.address system property, and passed
     * to the process as its only argument.
     */
    public static final String ADDRESS = System.getProperty("xbox.console.address");

    private final Process process;
    /**
     * Copy-on-write because the reader thread appends while the test thread reads entries and size
     * inside await.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    public ConsoleStandIn() throws Exception {
        ProcessBuilder builder = new ProcessBuilder("stubs/xbox/bin/java", "stubs/xbox/XboxConsole.java", ADDRESS);
        builder.environment().put("XBOX_NETNS", "xbox-console");
        // Error output is merged into standard output, so both end up in lines.
        process = builder.redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // Stops at end of stream, which comes when the process exits; a read error just
                // ends the recording.
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so a reader still blocked on output never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        await("READY");
    }

    /** The index of the first recorded line from index "from" on that contains all the parts; fails after 20 s. */
    public int await(int from, String... parts) {
        // A one-element array, so the lambda can advance the index; each poll resumes where the
        // last one stopped instead of rescanning older lines.
        int[] found = {from};
        waitFor("the stand-in to record " + String.join(" ", parts) + " in " + lines, () -> {
            for (; found[0] < lines.size(); found[0]++) {
                boolean all = true;
                for (String part : parts) {
                    // &= checks every part, so a line matches only if it contains all of them;
                    // with no parts, any existing line matches. Example: with lines READY and "x
                    // SILENT", await(1, "SILENT") returns 1.
                    all &= lines.get(found[0]).contains(part);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Searches from the first line, so a marker that is printed twice matches its earliest line;
     * pass a later index, such as an earlier recorded(), to find only newer lines.
     */
    public int await(String... parts) {
        return await(0, parts);
    }

    public String line(int index) {
        return lines.get(index);
    }

    public int recorded() {
        return lines.size();
    }

    /** Makes the stand-in stop answering. */
    public void fallSilent() throws Exception {
        OutputStream in = process.getOutputStream();
        in.write("silent\n".getBytes(StandardCharsets.UTF_8));
        // Flushed so the command reaches the process now and is not left in the buffer.
        in.flush();
        await("SILENT");
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        // Waits at most 5 s and ignores the result, so a slow exit does not make close fail.
        process.waitFor(5, TimeUnit.SECONDS);
    }

    /** Runs the main looper (the app's UI thread) until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked on the calling thread before each idle; fail throws an
        // AssertionError, which ends the loop once 20000 ms have passed.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            // Runs the work queued on the main looper, so UI work posted by background threads
            // happens while waiting; the 100 ms sleep lets those threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                fail("Interrupted");
            }
        }
    }

    /** Runs the main looper for the given time. */
    public static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() >= end);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets work the click posted, such as navigation, finish before the
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the connect screen: "add manually", type the address, connect. */
    public static void connectByAddress(Activity activity, String address) {
        click(activity, R.id.row_add_device_manually_father_container);
        // Takes the most recently shown dialog; the cast fails unless the manual-add row opened an
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.row_manually_input_edit_text)).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void awaitScreen(MainActivity activity, int destination) {
        // The destination's resource name is used only in the timeout message; current is null
        // while the navigation controller has no destination.
        waitFor("screen " + activity.getResources().getResourceEntryName(destination), () -> {
            NavDestination current = activity.getNavController().getCurrentDestination();
            return current != null && current.getId() == destination;
        });
    }

    /** Whether a text on the screen (or in the view) contains the given text. */
    public static boolean shows(View view, String text) {
        // A TextView counts only when isShown is true, so it and all its ancestors must be
        // visible; the match is a plain substring test.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Depth-first over the children; a view that is not a group skips the loop, so a
        // non-matching leaf gives false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
