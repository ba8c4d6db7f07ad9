package mbus.fastbattery.masterdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a user would: from the main screen into a feature screen, then waits. */
public final class AppDriver {

    /**
     * Static helpers only; never instantiated.
     */
    private AppDriver() {
    }

    /** The main screen, created, started and resumed. */
    public static ActivityQC startMain() {
        return Robolectric.buildActivity(ActivityQC.class).setup().get();
    }

    /** Clicks the entry with the given id and starts the screen it opens, which must be expected. */
    public static <T extends Activity> ActivityController<T> open(Activity from, int entryId, Class<T> expected) {
        from.findViewById(entryId).performClick();
        // getNextStartedActivity consumes the intent, so a later call sees only activities started
        // after this click.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The screen is built from the intent that was started, so any extras it carries reach it.
        return Robolectric.buildActivity(expected, next).setup();
    }

    /**
     * Runs the main looper (moving its clock on) until done is true, letting background tasks run
     * meanwhile; fails after timeoutMs of real time.
     */
    public static void runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        // The timeout counts wall-clock time, while idleFor moves only the looper's simulated
        // clock.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in " + timeoutMs + " ms");
            }
            // Each pass moves the looper clock on 100 ms; the 10 ms real sleep lets background
            // threads make progress between passes.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
