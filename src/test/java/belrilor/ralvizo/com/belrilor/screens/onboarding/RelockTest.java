/*
 * Simulates the app coming back from the background by driving activity controllers by hand. Setup
 * stores an account with keys and opens the contact list. Each test pauses and stops the list,
 * then restarts and resumes it, and expects a LoginActivity that forwards to PIN entry. startedNow
 * idles the main looper and keeps the first started intent while discarding the rest, so each
 * check sees only what the last step started. The list controller is shared by setup, helpers and
 * teardown. The list stops only after the covering screen is set up, and resumes before that
 * screen stops.
 */
package belrilor.ralvizo.com.belrilor.screens.onboarding;

import static belrilor.ralvizo.com.belrilor.screens.onboarding.Onboarding.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.ralvizo.shared.helpers.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;
import belrilor.ralvizo.com.belrilor.screens.loginRegistration.LoginRegistrationActivity;
import belrilor.ralvizo.com.belrilor.screens.pin.pinEnter.PinEnterActivity;
import belrilor.ralvizo.com.belrilor.screens.splashScreen.SplashScreenActivity;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

/**
 * Re-lock: the app comes back from the background on the contact list. The screens go through
 * their lifecycle as on a device (a screen that finishes in onCreate is only created; the one
 * below is stopped while another covers it), so that only all screens stopped, then one started,
 * counts as coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class RelockTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The contact list controller. Each test leaves it either resumed or finishing, and teardown
     * relies on that.
     */
    private ActivityController<ContactListActivity> list;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void openTheContactList() throws Exception {
        storeAccountWithKeys("oli@example.com");
        list = Robolectric.buildActivity(ContactListActivity.class).setup();
        // Discards whatever the first opening started, so each test sees only the starts caused by
        // its own steps.
        startedNow();
    }

    @After
    public void toTheBackground() {
        // A list that already finished was paused and stopped by the test, so it is not paused a
        // second time.
        if (!list.get().isFinishing()) {
            list.pause().stop();
        }
        release();
    }

    /** What the app has started since the last call (the host does not start it by itself). */
    private Intent startedNow() {
        // Idling the main looper first runs any posted work that may start a screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Drains the rest of the queue. Without this, a later call could return a start left over
        // from an earlier step.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // only the first one counts
        }
        return next;
    }

    /** Every screen goes to the background, then the contact list comes back: the login it starts. */
    private Intent backgroundAndBack() {
        list.pause().stop();
        // The resume that follows with every screen stopped is what has to start the login.
        list.restart().resume();
        Intent login = startedNow();
        // Class names are compared, with null standing for no start, so a missing login fails the
        // assertion instead of throwing a NullPointerException.
        assertEquals(LoginActivity.class.getName(), login == null ? null : login.getComponent().getClassName());
        return login;
    }

    /** The login screen forwards at once (it finishes in onCreate): the PIN entry it starts, covering the list. */
    private ActivityController<PinEnterActivity> pinEntry(Intent login) {
        // Only create() runs, as for a screen that finishes in onCreate on a device.
        Robolectric.buildActivity(LoginActivity.class, login).create();
        Intent pin = startedNow();
        assertEquals(PinEnterActivity.class.getName(), pin.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing mode extra fails this check just as a wrong
        // mode does.
        assertEquals(1, pin.getIntExtra(PinEnterActivity.Parameters.MODE_EXTRAS_KEY, 0));
        ActivityController<PinEnterActivity> entry = Robolectric.buildActivity(PinEnterActivity.class, pin).setup();
        // The list stops only after PIN entry is set up, which is the order a device uses when one
        // screen covers another.
        list.pause().stop();
        track(entry.get());
        return entry;
    }

    /** The unlocked PIN entry closes without opening anything and the list shows again. */
    private void backOnTheList(ActivityController<PinEnterActivity> entry) {
        assertTrue(entry.get().isFinishing());
        assertNull(startedNow());
        // The list resumes before the entry stops and is destroyed. At no point are all screens
        // stopped, so no second login may start.
        list.restart().resume();
        entry.pause().stop().destroy();
        assertNull(startedNow());
    }

    @Test
    public void comingBackAsksForThePinAndReturnsToTheLockedScreen() throws Exception {
        ActivityController<PinEnterActivity> entry = pinEntry(backgroundAndBack());

        enter(entry.get(), "2580");

        backOnTheList(entry);
    }

    /** Back closes the list (the process lives on); the launcher's splash then opens no re-lock PIN of its own. */
    @Test
    public void backThenTheLauncherAsksForThePinOnlyThroughTheSplash() throws Exception {
        list.get().onBackPressed();
        assertTrue(list.get().isFinishing());
        // Back leaves the list finishing. It is paused and stopped by hand before the launcher
        // opens the splash.
        list.pause().stop();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        track(Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get());
        // The splash opened from the launcher intent goes on to LoginRegistrationActivity, not to
        // the LoginActivity that the re-lock path starts.
        assertEquals(LoginRegistrationActivity.class.getName(), nextIntent(15000).getComponent().getClassName());
    }

    @Test
    public void rotatingTheScreenDoesNotLock() throws Exception {
        Configuration landscape = new Configuration(context.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change recreates the list, and that must not count as coming back from
        // the background.
        list.configurationChange(landscape);
        assertNull(startedNow());
    }

    @Test
    public void aFingerprintOrNoPinScreenAlsoReturnsToTheLockedScreen() throws Exception {
        ShadowFingerprintManager fingerprints = ReturningUserTest.fingerprintDevice(context);
        ActivityController<PinEnterActivity> entry = pinEntry(backgroundAndBack());
        // The click and the idle let the fingerprint dialog show before the shadow reports a
        // successful scan.
        entry.get().findViewById(R.id.fingerprint_login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fingerprints.authenticationSucceeds();
        backOnTheList(entry);

        // With the PIN screen switched off, the login started by the list finishes in onCreate and
        // starts nothing, so the list stays in front.
        SharedPreferencesHelper.saveShowPinScreen(false, context);
        Activity login = Robolectric.buildActivity(LoginActivity.class, backgroundAndBack()).create().get();
        assertTrue(login.isFinishing());
        assertNull(startedNow());
    }
}
