package belrilor.ralvizo.com.belrilor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.Keys;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import belrilor.ralvizo.com.belrilor.core.database.DatabaseProcedures;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Test host helpers: starts the chat server stand-in (stubs/server) once per test JVM on the port
 * the build points the app at, and waits for the app's background work while running its main
 * looper.
 */
public final class StandIn {

    public static final int PORT = Integer.getInteger("stand-in.port", 3443);
    private static Process server;

    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        if (server != null || isListening()) {
            return;
        }
        File log = new File("target/stand-in-" + PORT + ".log");
        server = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 15000;
        while (!isListening()) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("stand-in did not start, see " + log);
            }
            Thread.sleep(100);
        }
    }

    /** Stops the stand-in this JVM started: the server goes away as on a lost connection. */
    public static synchronized void stop() throws Exception {
        server.destroy();
        server.waitFor();
    }

    private static boolean isListening() {
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores the given server user as this device's logged-in account with the app's own code,
     * with PIN 1234 and a new RSA key pair, as login, PIN creation and key generation leave it.
     */
    public static Keys storeLoggedInUser(JSONObject user, String password) throws Exception {
        Object body = new Gson().fromJson(new JSONObject().put("user", user).toString(), Object.class);
        DatabaseProcedures.addLoggedUserToDatabase(new LoginResponse(body, true), password);
        QLocalUser.updatePIN(user.getString("email"), "1234");
        Keys keys = new KeyProvider().generateKeys();
        QLocalUser.updateLocalUserKeys(user.getInt("id"), keys.getPrivateKey(), keys.getPublicKey());
        return keys;
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** The host's part of starting an activity: creates the next one the app started, if any. */
    public static Activity launchNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app starts another activity and creates it. */
    public static Activity waitForNext(long timeoutMillis) throws Exception {
        Activity[] next = new Activity[1];
        waitFor("the next screen", timeoutMillis, () -> (next[0] = launchNext()) != null);
        return next[0];
    }

    /** The visible texts of a screen, top to bottom. */
    public static String visibleTexts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString().trim();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
