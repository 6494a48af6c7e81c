/*
 * Sets up the contact tests' logged-in user and drives their screens. device() signs up other
 * users, and me() creates this device's user once per JVM and then stores it again in every test,
 * together with the permission and network state the app needs. The test is expected to call me()
 * before open() or start(), so that the socket's automatic login finds the stored account, and
 * before ask(JSONObject) or befriend(), which use the cached me and mine. The list helpers find
 * rows by their visible text, and forgetScreens() unregisters every EventBus subscriber after a
 * test.
 */
package belrilor.ralvizo.com.belrilor.screens.contactList;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvizo.shared.base.BaseActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

/**
 * The contact tests' start: this device's user, registered on the stand-in and stored with the
 * app's own code as login, PIN creation and key generation leave it, so the socket's automatic
 * login signs it in. Other users are OtherDevices.
 */
public final class LoggedIn {

    /**
     * Every account made by device() gets this password, so me() can store this device's user with
     * it and no per-user password has to be kept.
     */
    private static final String PASSWORD = "secret1";
    /**
     * NEXT numbers the addresses within one JVM and RUN tells runs apart. nanoTime mod 1000000 has
     * at most four base-36 digits, so 123456 gives "2n9c" and the first me() address begins
     * "me1.2n9c".
     */
    private static final AtomicInteger NEXT = new AtomicInteger();
    private static final String RUN = Long.toString(System.nanoTime() % 1000000, 36);
    /**
     * me and mine are filled together on the first me() call and reused by every later test in the
     * same JVM.
     */
    private static JSONObject me;
    private static OtherDevice mine;

    private LoggedIn() {
    }

    /** Another user's device, registered and logged in with a fresh address; its user in user[0]. */
    public static OtherDevice device(String name, JSONObject[] user) throws Exception {
        OtherDevice device = new OtherDevice();
        // The device is the return value, so the signed-up user goes out through the caller's
        // one-element array.
        user[0] = device.signUp(name + NEXT.incrementAndGet() + "." + RUN + "@example.com", PASSWORD);
        return device;
    }

    /**
     * This device's user, one per test JVM (the app's socket stays logged in across the tests of
     * a class), stored in the test's fresh database; the device has Wi-Fi and READ_PHONE_STATE
     * (READ_CONTACTS is asked for by the screens that read the address book, see allow).
     */
    public static JSONObject me() throws Exception {
        // Only the first call signs up on the server; later calls reuse the same account there.
        if (me == null) {
            JSONObject[] user = new JSONObject[1];
            mine = device("me", user);
            me = user[0];
        }
        // This and the grants below run on every call, not just the first, because each test
        // starts with a fresh application and database.
        StandIn.storeLoggedInUser(me, PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A connected Wi-Fi network is set as active so the app sees connectivity when it opens
        // its socket.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        return me;
    }

    /** A contact request (or its acceptance) from one user to another, sent to the server. */
    public static void ask(OtherDevice from, JSONObject to) throws Exception {
        // The body carries only the target's numeric id; the sending session decides who asks.
        from.request("post", "/contact", new JSONObject().put("user", to.getInt("id")));
    }

    /** The same from this device's user, through another session of it. */
    public static void ask(JSONObject to) throws Exception {
        // mine is null until me() has run, so me() must come first.
        ask(mine, to);
    }

    /** Makes the other user a friend of this device's user on the server (asked and accepted). */
    public static void befriend(OtherDevice other, JSONObject user) throws Exception {
        // The other user asks first, and this device's user then asks back, which the server takes
        // as acceptance; reversing the order would make this device the requester.
        ask(other, me);
        ask(user);
    }

    /** Starts a screen and waits until the app's socket is connected (and so logged in). */
    public static <T extends Activity> T open(Class<T> screen) throws Exception {
        // get() returns the activity after setup() has run and the socket has connected.
        return start(screen).get();
    }

    /** The same, giving the screen's controller. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the wait, which polls for up to 10 seconds.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        StandIn.waitFor("the socket", 10000, () -> SocketAndHTTPCommunicationManager.get().isConnected());
        return controller;
    }

    /** The user allows the permissions the screen last asked for, as the system's dialog answers. */
    public static void allow(Activity screen) {
        // Only the latest request is answered; an earlier request made by the same screen is not
        // granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The permissions are granted to the application before the callback, so permission checks
        // the screen makes from inside it succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros and PERMISSION_GRANTED is 0, so every requested permission
        // is reported as granted.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /** Clicks a toolbar menu item of a screen. */
    public static void menu(BaseActivity<?, ?, ?> screen, int item) {
        // Flags 0 runs the item's action as a plain tap.
        screen.getToolbar().getMenu().performIdentifierAction(item, 0);
    }

    /** Clicks a view of a screen and creates the screen that click started. */
    public static Activity click(Activity screen, int view) throws Exception {
        screen.findViewById(view).performClick();
        // Waits up to 5 seconds for the activity the click started and returns it created.
        return StandIn.waitForNext(5000);
    }

    /** The position of the list's row that shows this text, or -1. */
    public static int row(ListView list, String text) {
        // Only laid-out children are searched, so a row scrolled out of view counts as missing and
        // gives -1.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                // Child indexes count from the first visible row: with first visible position 3
                // and a match at child 2, the adapter position is 5.
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. A TextView is
     * compared and never searched further, and any other non-group view gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The list's row that shows this text. */
    public static View rowView(ListView list, String text) {
        // Undoes the offset row() added to turn the adapter position back into a child index.
        return list.getChildAt(row(list, text) - list.getFirstVisiblePosition());
    }

    /** Long-presses the list's row that shows this text and confirms the question that follows. */
    public static void longPressAndConfirm(ListView list, String text) {
        int position = row(list, text);
        // The long-click listener is called directly with the row's view, position and id instead
        // of simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, text), position, list.getItemIdAtPosition(position));
        // The confirmation has to be the latest AlertDialog and has to be shown synchronously by
        // the long press.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** After a test: its screens stop listening, as stopped screens do. */
    public static void forgetScreens() throws Exception {
        // typesBySubscriber is a private EventBus field whose keys are all registered subscribers,
        // read through reflection because no public call lists them.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The keys are copied first because unregister removes entries from that same map while
        // the loop runs. Every subscriber is removed, screens or not.
        for (Object screen : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(screen);
        }
    }
}
