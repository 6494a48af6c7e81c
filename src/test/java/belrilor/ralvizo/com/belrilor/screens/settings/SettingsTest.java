/*
 * Tests the settings screen reached from the contact list's drawer, against the StandIn server.
 * Each test logs an account in first, and JUnit gives each test a new instance, so the cached
 * contact list never carries over between tests. The tests cover the visibility box, checked by
 * another account searching on the server, and the PIN screen switch, followed through a fresh
 * launch from the splash screen. They also cover the theme choice, which restarts the app, and the
 * text size, measured on a secure storage row before and after the change.
 */
package belrilor.ralvizo.com.belrilor.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.pin.pinEnter.PinEnterActivity;
import belrilor.ralvizo.com.belrilor.screens.splashScreen.SplashScreenActivity;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

import static belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageTest.loggedInUser;
import static belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageTest.next;
import static belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageTest.store;

/** Settings jobs from the contact list's drawer entry, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built on first use and then reused, so settings and storage are both opened from the same
     * contact list.
     */
    private Activity contactList;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() throws Exception {
        loggedInUser();
    }

    /** The screen after unlocking, whose drawer opens settings and secure storage. */
    private Activity contactList() throws Exception {
        if (contactList == null) {
            ContactListActivity.startActivity(Robolectric.setupActivity(Activity.class), false);
            contactList = next().get();
        }
        return contactList;
    }

    private Activity openSettings() throws Exception {
        contactList().findViewById(R.id.contacts_drawer__fragment__settings_TV).performClick();
        return next().get();
    }

    private static void answer(int button) {
        // The dialog's button only posts its work, so the main looper is idled for it to take
        // effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from the launcher and follows it to PIN entry or the contact list. */
    private static Class<?> screenAfterLaunch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        // Starts from the launcher intent and follows each started screen until it reaches PIN
        // entry or the contact list. It returns null if no further screen is started.
        Activity screen = StandIn.waitForNext(10000);
        while (screen != null && !(screen instanceof PinEnterActivity) && !(screen instanceof ContactListActivity)) {
            screen = StandIn.launchNext();
        }
        return screen == null ? null : screen.getClass();
    }

    private static boolean foundBy(OtherDevice other) throws Exception {
        // True when the other account's user search by the logged-in e-mail finds exactly one
        // user.
        return other.request("get", "/user?email=ann@example.com", null).getJSONArray("body").length() == 1;
    }

    @Test
    public void visibilityBoxChangesTheProfileOnTheServer() throws Exception {
        Activity settings = openSettings();
        OtherDevice other = new OtherDevice();
        other.signUp("bob@example.com", "secret2");
        CheckBox visible = settings.findViewById(R.id.settings_fragment_layout__visibility_to_other_users_CHB);
        // The box starts checked. Unchecking it must hide the account from other users' searches,
        // and checking it again must make the account findable once more.
        assertTrue(visible.isChecked());

        visible.performClick();
        StandIn.waitFor("ann hidden from other users", 10000, () -> !foundBy(other));
        visible.performClick();
        StandIn.waitFor("ann found again", 10000, () -> foundBy(other));
        other.close();
    }

    @Test
    public void pinScreenOffWhenAllowedSkipsPinEntry() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.settings_fragment_layout__show_pin_screen_CHB).performClick();
        // Confirming the dialog turns the PIN screen off, so the next launch must go straight to
        // the contact list.
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(ContactListActivity.class, screenAfterLaunch());
    }

    @Test
    public void pinScreenStaysOnWhenDenied() throws Exception {
        Activity settings = openSettings();
        CheckBox pin = settings.findViewById(R.id.settings_fragment_layout__show_pin_screen_CHB);
        // Declining the dialog must leave the box checked, and the launch must still stop at PIN
        // entry.
        pin.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(pin.isChecked());
        assertEquals(PinEnterActivity.class, screenAfterLaunch());
    }

    @Test
    public void themeChoiceRestartsTheAppInTheOtherTheme() throws Exception {
        Activity settings = openSettings();
        // The stored theme must be dark before light is chosen.
        StandIn.waitFor("the stored theme checked", 5000, () -> ((RadioButton) settings.findViewById(R.id.dark_radio_button)).isChecked());

        settings.findViewById(R.id.light_radio_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        // Choosing light must finish settings and start the splash screen again in the light
        // theme.
        assertTrue(settings.isFinishing());
        Activity restarted = StandIn.launchNext();
        assertEquals(SplashScreenActivity.class, restarted.getClass());
        assertEquals(R.style.AppTheme_Light, (int) shadowOf(restarted).callGetThemeResId());
    }

    private float fileNameTextSize() throws Exception {
        // Opens storage from the cached contact list and reads the only row's file name size in
        // pixels. Storage is finished afterwards so that the next call builds a fresh screen.
        contactList().findViewById(R.id.contacts_drawer__fragment__secure_storage_TV).performClick();
        Activity storage = next().get();
        ListView files = storage.findViewById(R.id.storagelist);
        StandIn.waitFor("the file row", 10000, () -> files.getChildCount() == 1);
        float size = ((TextView) files.getChildAt(0).findViewById(R.id.list_name)).getTextSize();
        storage.finish();
        return size;
    }

    @Test
    public void textSizeRescalesTheTexts() throws Exception {
        // One stored file gives exactly one row to measure.
        store("a.png", new byte[10]);
        float small = fileNameTextSize();
        Activity settings = openSettings();
        StandIn.waitFor("the stored size checked", 5000, () -> ((RadioButton) settings.findViewById(R.id.small_radio_button)).isChecked());

        settings.findViewById(R.id.big_radio_button).performClick();
        settings.finish();

        // The big size must be 1.2 times the small size, within 0.01. For example, 30 px becomes
        // 36 px.
        assertEquals(small * 1.2f, fileNameTextSize(), 0.01f);
    }
}
