/*
 * Robolectric tests of the app's start and exit, run on the main looper with a controllable clock.
 * The first test resolves the launcher entry to the splash, lets its delay run out, and checks
 * that the splash hands over to ActivityQC and finishes. The second test rotates a later splash
 * during its delay and checks that only one start comes out. The third test backs out of the main
 * screen four times, checking which exit dialogs show the promotion button.
 */
package mbus.fastbattery.masterdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplishTest {

    /** The launcher's splash plays, then hands over to ActivityQC, which starts. */
    @Test
    public void launchEndsOnMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher intent through the package manager, so this checks that the
        // manifest's launcher entry is the splash.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(ActivitySplish.class.getName(), launcher.activityInfo.name);
        launch.setClassName(app, launcher.activityInfo.name);
        ActivitySplish splash = Robolectric.buildActivity(ActivitySplish.class, launch).setup().get();

        // Moves the main looper's clock on 10 s, so the splash's delayed hand-over runs without
        // any real waiting.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityQC.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ActivityQC main = Robolectric.buildActivity(ActivityQC.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertNotNull(ActivityQC.inAppHelper);
    }

    /** A splash rotated during its delay hands over once, from the splash that replaced it. */
    @Test
    public void rotatedSplashHandsOverOnce() {
        // The first launch is played through and its start consumed, so the splash built next is
        // not a first launch.
        ActivitySplish first = Robolectric.buildActivity(ActivitySplish.class).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotNull(shadowOf(first).getNextStartedActivity());
        // the next launch waits 2 s for its ads
        ActivityController<ActivitySplish> splash = Robolectric.buildActivity(ActivitySplish.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The recreate comes 1 s in, while the splash is still inside its delay.
        splash.recreate();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        // getNextStartedActivity removes what it returns, so a null on the second call proves
        // exactly one start was made.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Leaving the main screen, the exit dialog offers the promotion every other time. */
    @Test
    public void exitDialogAlternatesThePromotion() {
        for (int exit = 0; exit < 4; exit++) {
            ActivityQC main = AppDriver.startMain();
            main.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The button is shown only on the odd exits, 1 and 3. This relies on state carried
            // from one main screen to the next within the test.
            assertEquals(exit % 2 == 1, dialog.findViewById(R.id.btn_ads).isShown());
            // The first two exits use the quit button and the last two the OK button; both must
            // finish the main screen.
            dialog.findViewById(exit < 2 ? R.id.btn_quit : R.id.btn_ok).performClick();
            assertTrue(main.isFinishing());
        }
    }
}
