/*
 * Boots the app from its own launcher entry and prints the first screen and the one that follows
 * it. Nothing is asserted, so it fails only when one of the steps throws.
 */
package belrilor.ralvizo.com.belrilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belrilor.ralvizo.com.belrilor.testing.StandIn;

/**
 * Starts the app as a user does, with Robolectric as the Android host: the chat server stand-in
 * is started (the build points the app's server settings at it), the manifest's application and
 * launcher activity are created, the splash timer runs, and the screen that then shows is printed.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        // The activity is read from the package manager's launch intent, so the run follows
        // whichever activity the manifest marks as launcher instead of naming a class.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // get() returns it.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("started " + splash.getClass().getSimpleName());
        // Blocks for up to 10000 ms for the screen that is started after the first one.
        Activity screen = StandIn.waitForNext(10000);
        System.out.println("showing " + screen.getClass().getSimpleName() + ":\n" + StandIn.visibleTexts(screen));
    }
}
