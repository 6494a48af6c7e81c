/*
 * Runs registration, login and forgotten password through their screens against StandIn. A test
 * fills fields, clicks submit and waits for the dialog or started screen that follows. Request
 * counts are taken from StandIn's log, and barrier() makes sure all earlier requests have been
 * answered before a count is checked. reconnectTheOpenScreen checks that a socket reconnect while
 * the screen is still open sends nothing again. After each test the opened screens are released
 * from EventBus.
 */
package belrilor.ralvizo.com.belrilor.screens.onboarding;

import static belrilor.ralvizo.com.belrilor.screens.onboarding.Onboarding.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.ralvizo.shared.socketCommunicationObjects.ConnectSocketObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.forgottenPassword.ForgottenPasswordActivity;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;
import belrilor.ralvizo.com.belrilor.screens.pin.pinCreation.PinCreationActivity;
import belrilor.ralvizo.com.belrilor.screens.registration.RegistrationActivity;
import belrilor.ralvizo.com.belrilor.testing.StandIn;
import de.greenrobot.event.EventBus;

/** Register, log in and forgotten password, from their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * StandIn starts once per class, so its log builds up over all tests, and counts are compared
     * with a value read at the start of each test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void releaseScreens() {
        // Stops this test's screens from reacting to events in later tests.
        release();
    }

    /**
     * Fills the form and submits without waiting; callers then wait for the dialog themselves.
     */
    private static Activity registration(String email, String password, String repeated, boolean licence) {
        Activity screen = open(RegistrationActivity.class, null);
        type(screen, R.id.fragment_registration__email_ET, email);
        type(screen, R.id.fragment_registration__password_ET, password);
        type(screen, R.id.fragment_registration__repeat_password_ET, repeated);
        ((CheckBox) screen.findViewById(R.id.fragment_registration__accept_licence_agreement_CHB)).setChecked(licence);
        click(screen, R.id.fragment_registration__submit_B);
        return screen;
    }

    @Test
    public void registerCreatesTheAccountOnceAndTheDialogClosesTheScreen() throws Exception {
        // The log is shared across the class's tests, so the earlier POST /user count is the
        // baseline.
        long sent = served("POST /user");
        Activity screen = registration("bob@example.com", "secret1", "secret1", true);

        AlertDialog dialog = awaitDialog(15000);
        assertEquals(screen.getString(R.string.registration__registration_successful_message_header), title(dialog));
        // Once the ping is answered, every request sent before it has been answered and logged, so
        // the count below is final.
        barrier();
        assertEquals(sent + 1, served("POST /user"));
        // A login from another device shows the account really exists on the server.
        assertEquals(200, server("post", "/user/login", "bob@example.com", "secret1").getInt("statusCode"));
        // A reconnect must not send the registration a second time, so the count must not change.
        reconnectTheOpenScreen();
        assertEquals(sent + 1, served("POST /user"));

        ok(dialog);
        // Pressing OK on the success dialog closes the registration screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * EventBus subscriber that records the connect event. The flag is volatile because it is set
     * on the thread that posts the event and read by the polling in waitFor.
     */
    public static final class Connects {
        volatile boolean delivered;

        public void onEvent(ConnectSocketObject event) {
            delivered = true;
        }
    }

    /** The socket connects again while the screen is open; the stand-in has answered all it sent. */
    private static void reconnectTheOpenScreen() throws Exception {
        Connects connects = new Connects();
        // Registered before the disconnect, so a connect event delivered quickly cannot be missed.
        EventBus.getDefault().register(connects);
        SocketAndHTTPCommunicationManager.get().disconnect();
        SocketAndHTTPCommunicationManager.get().connect();
        StandIn.waitFor("the connect event", 15000, () -> connects.delivered);
        EventBus.getDefault().unregister(connects);
        // Runs any work the connect posted to the main thread, so the screen's reaction happens
        // before the barrier.
        shadowOf(Looper.getMainLooper()).idle();
        // After the ping is answered, anything the screen sent on reconnect has been answered and
        // logged.
        barrier();
    }

    @Test
    public void invalidRegistrationShowsTheCodesMessageAndSendsNothing() throws Exception {
        // Each row gives the email, password, repeated password, licence flag and the resource
        // name of the expected message.
        String[][] cases = {
                {"", "secret1", "secret1", "true", "registration__empty_email"},
                {"carol@example.com", "secret1", "secret2", "true", "registration__not_matching_passwords"},
                {"carol@example.com", "secret1", "secret1", "false", "registration__licence_terms_are_not_accepted"},
        };
        long sent = served("POST /user");
        for (String[] input : cases) {
            Activity screen = registration(input[0], input[1], input[2], Boolean.parseBoolean(input[3]));
            AlertDialog dialog = dialog();
            assertEquals(screen.getString(R.string.registration__incorrect_registration_data), title(dialog));
            // The expected message is looked up by its resource name from the case row.
            assertEquals(screen.getString(screen.getResources().getIdentifier(input[4], "string", screen.getPackageName())),
                    message(dialog));
            // Dismissed so dialog() sees only the next case's dialog.
            dialog.dismiss();
        }

        // A (re)connect while the screen is open sends nothing either.
        reconnectTheOpenScreen();
        // Invalid forms never reach the server, not even after the reconnect.
        assertEquals(sent, served("POST /user"));
        // The reconnect must not bring the validation dialog back.
        assertNull(dialog());
        // A refused login, 403, shows the account was never created.
        assertEquals(403, server("post", "/user/login", "carol@example.com", "secret1").getInt("statusCode"));
    }

    private static Activity login(String email, String password) {
        Activity screen = open(LoginActivity.class, null);
        type(screen, R.id.fragment_login__email_ET, email);
        type(screen, R.id.fragment_login__password_ET, password);
        click(screen, R.id.login_fragment__login_B);
        return screen;
    }

    @Test
    public void loginStoresTheAccountAndOpensPinCreation() throws Exception {
        // The account is created from another device, and its server id is kept to compare with
        // the stored user.
        int id = server("post", "/user", "dave@example.com", "secret1").getJSONObject("body").getInt("id");

        Activity screen = login("dave@example.com", "secret1");

        // nextIntent() reads the started intent without creating PIN creation, so only the class
        // that would open is checked.
        Intent next = nextIntent(15000);
        assertEquals(PinCreationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The login must leave the account's id, email and password in the local database.
        LocalUser stored = QLocalUser.getLocalUser();
        assertEquals(id, stored.getLocalUserRemoteUserId().intValue());
        assertEquals("dave@example.com", stored.getLocalUserEmail());
        assertEquals("secret1", stored.getLocalUserPassword());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        server("post", "/user", "erin@example.com", "secret1");

        Activity screen = login("erin@example.com", "wrong-one");

        AlertDialog dialog = awaitDialog(15000);
        assertEquals(screen.getString(R.string.login__login_error_message_header), title(dialog));
        assertEquals(screen.getString(R.string.login__login_error_message_text), message(dialog));
        // A refused login stores no local user.
        assertNull(QLocalUser.getLocalUser());

        // A reconnect after the refusal sends nothing again.
        long sent = served("POST /user/login");
        dialog.dismiss();
        reconnectTheOpenScreen();
        assertEquals(sent, served("POST /user/login"));
        assertNull(dialog());
    }

    private static Activity forgottenPassword(String email) {
        Activity screen = open(ForgottenPasswordActivity.class, null);
        type(screen, R.id.forgotten_password_fragment__login__new_email_ET, email);
        click(screen, R.id.forgotten_password__fragment__send_password_B);
        return screen;
    }

    @Test
    public void forgottenPasswordForARegisteredEmailShowsSuccess() throws Exception {
        server("post", "/user", "fay@example.com", "secret1");

        Activity screen = forgottenPassword("fay@example.com");

        AlertDialog dialog = awaitDialog(15000);
        assertEquals(screen.getString(R.string.forgotten_password__change_password_success_message_header), title(dialog));
        long sent = served("GET /user/recover?email=fay@example.com");
        reconnectTheOpenScreen();
        // Reconnecting must not send the recovery request again.
        assertEquals(sent, served("GET /user/recover?email=fay@example.com"));
        ok(dialog);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgottenPasswordForAMalformedEmailShowsTheValidationDialog() throws Exception {
        // The email has no "@"; the format check rejects it on the device.
        Activity screen = forgottenPassword("fay.example.com");

        // The dialog is read at once without waiting, because validation does not go through the
        // server.
        AlertDialog dialog = dialog();
        assertEquals(screen.getString(R.string.registration__incorrect_registration_data), title(dialog));
        assertEquals(screen.getString(R.string.registration__not_valid_email_format), message(dialog));
    }
}
