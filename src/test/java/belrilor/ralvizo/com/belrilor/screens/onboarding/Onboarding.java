/*
 * Holds the steps the onboarding tests share: opening and tracking screens, filling fields,
 * reading dialogs, counting StandIn's logged requests, and setting up accounts. Screens opened
 * through open() or next() are kept in a list so that release() can unregister them from EventBus
 * between tests. Server-side setup goes through one lazily created OtherDevice, while ask() and
 * barrier() use the app's own socket, so a barrier answer also means everything the app sent
 * earlier has been answered. storeAccount and storeAccountWithKeys fill the local database the way
 * login and key generation do.
 */
package belrilor.ralvizo.com.belrilor.screens.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.Keys;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseProcedures;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import belrilor.ralvizo.com.belrilor.testing.StandIn;
import de.greenrobot.event.EventBus;

/** Small steps shared by the onboarding tests. */
final class Onboarding {

    /**
     * Static, so screens from every test pile up here until release() clears the list.
     */
    private static final List<Activity> screens = new ArrayList<>();
    /**
     * Created on first use and reused for all server setup in the JVM.
     */
    private static OtherDevice device;

    private Onboarding() {
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent may be null. setup() runs the full start-up before the screen is tracked.
        return track(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Creates the next screen the app started. */
    static Activity next() throws Exception {
        // Waits up to 15 seconds for the started screen and tracks it like the ones from open().
        return track(StandIn.waitForNext(15000));
    }

    /** The next screen the app started, without creating it. */
    static Intent nextIntent(long timeoutMillis) throws Exception {
        Intent[] next = new Intent[1];
        StandIn.waitFor("a started screen", timeoutMillis,
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T track(T activity) {
        screens.add(activity);
        return activity;
    }

    /** Screens of an earlier test no longer take events (they stay started, as in other tests). */
    static void release() {
        for (Activity screen : screens) {
            // Screens that never registered, or already unregistered, are skipped.
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
        // Clearing keeps the next release() from touching screens it has already handled.
        screens.clear();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was dismissed counts as none, so a test after dismiss() sees null until a
        // new dialog shows.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses the dialog's OK. */
    static void ok(AlertDialog dialog) {
        // These dialogs use the neutral button as OK. Idling the main looper runs what the click
        // posted, such as finishing the screen.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(AlertDialog dialog) {
        // Returns null when there is no dialog, so assertEquals then fails on the value instead of
        // throwing.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    static String message(AlertDialog dialog) {
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static AlertDialog awaitDialog(long timeoutMillis) throws Exception {
        StandIn.waitFor("a dialog", timeoutMillis, () -> dialog() != null);
        // dialog() is read again after the wait, so a dialog dismissed in between would give null.
        return dialog();
    }

    /** How many requests the stand-in has answered whose log line starts with this. */
    static long served(String request) throws Exception {
        // The trailing " ->" makes the match exact. For example, "POST /user" does not count "POST
        // /user/login -> 200" lines, because a "/" follows there instead of " ->".
        return Files.readAllLines(Paths.get("target/stand-in-" + StandIn.PORT + ".log")).stream()
                .filter(line -> line.startsWith(request + " ->")).count();
    }

    /**
     * Sends a request on the app's socket and returns the stand-in's status code; the stand-in has
     * then also answered everything the app sent before it.
     */
    static int ask(String method, String url) throws Exception {
        // 0 means no answer yet. optInt falls back to -1, so an answer without a statusCode still
        // ends the wait.
        int[] status = new int[1];
        SocketAndHTTPCommunicationManager.get().emit(new JSONObject().put("url", url),
                RequestObject.HttpMethod.valueOf(method), new BaseAck(ApiMethod.SEND_MESSAGE, false) {
                    @Override
                    public void call(Object... args) {
                        status[0] = ((JSONObject) args[0]).optInt("statusCode", -1);
                    }
                });
        // This polls for an answer for up to 10 seconds; waitFor decides what happens on timeout.
        StandIn.waitFor("the stand-in's answer", 10000, () -> status[0] != 0);
        return status[0];
    }

    static void barrier() throws Exception {
        // The ping serves only as a marker: once it is answered, every earlier request on the
        // socket has been answered.
        ask("GET", "/ping");
    }

    /**
     * Subscriber for login responses; it stays true once any login has succeeded, so a later
     * failed response does not reset it.
     */
    public static final class Logins {
        volatile boolean succeeded;

        public void onEvent(LoginResponse response) {
            succeeded |= response.wasRequestSuccessFull();
        }
    }

    /** Connects the app's socket (again) and waits for the app's own login that follows. */
    static void reconnect() throws Exception {
        Logins logins = new Logins();
        // Registered before the disconnect so the login that follows the connect cannot be missed.
        // Unregistered in finally, so a timeout leaves no subscriber behind.
        EventBus.getDefault().register(logins);
        try {
            SocketAndHTTPCommunicationManager.get().disconnect();
            SocketAndHTTPCommunicationManager.get().connect();
            StandIn.waitFor("the app's login", 15000, () -> logins.succeeded);
        } finally {
            EventBus.getDefault().unregister(logins);
        }
    }

    /** Another device's request to the stand-in: {statusCode, body}. */
    static JSONObject server(String method, String url, String email, String password) throws Exception {
        if (device == null) {
            device = new OtherDevice();
        }
        // Returns an object holding statusCode and body; the request body carries only email and
        // password.
        return device.request(method, url, new JSONObject().put("email", email).put("password", password));
    }

    /** An account as key generation leaves it: on the stand-in and here, with PIN 2580 and keys. */
    static void storeAccountWithKeys(String email) throws Exception {
        // The password and PIN passed here are fixed, so tests that log in or enter the PIN must
        // use the same values.
        storeAccount(email, "secret1", "2580");
        Keys keys = new KeyProvider().generateKeys();
        // The keys are stored under the remote id of the user storeAccount just saved, so
        // storeAccount must run first.
        QLocalUser.updateLocalUserKeys(QLocalUser.getLocalUser().getLocalUserRemoteUserId(), keys.getPrivateKey(), keys.getPublicKey());
    }

    /** Taps the digits on the PIN keypad. */
    static void enter(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each digit maps to the id named "number" followed by that digit, so "25" clicks
            // number2 and then number5.
            click(screen, screen.getResources().getIdentifier("number" + digit, "id", screen.getPackageName()));
        }
    }

    /** An account on the stand-in that this device has logged in to and given a PIN. */
    static void storeAccount(String email, String password, String pin) throws Exception {
        // Signs up, then logs in from the other device, so the server has a login body to store.
        server("post", "/user", email, password);
        JSONObject login = server("post", "/user/login", email, password);
        // The login body is parsed by Gson into plain objects, wrapped in a LoginResponse marked
        // successful and stored with the password, as the app's login would store it.
        DatabaseProcedures.addLoggedUserToDatabase(new LoginResponse(
                new Gson().fromJson(login.getJSONObject("body").toString(), Object.class), true), password);
        // With a null PIN the account stays logged in but has no PIN.
        if (pin != null) {
            QLocalUser.updatePIN(email, pin);
        }
    }
}
