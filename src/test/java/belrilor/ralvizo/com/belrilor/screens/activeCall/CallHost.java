/*
 * Shared fixture for the call tests, kept in static state across the tests of one class. The local
 * account in me is signed up once per JVM, friends accumulate and are reused, and screens holds
 * the activity controllers from bottom to top. setUp must run first in each test because it logs
 * the socket in and refreshes each friend's room. The screen helpers then push, settle and pop
 * controllers on that stack, and tearDown empties it. Friends send signals as real chat messages
 * through their OtherDevice and read the app's replies from that device's pushes.
 */
package belrilor.ralvizo.com.belrilor.screens.activeCall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.ralvizo.chat.database.queries.QChatRoom;
import com.ralvizo.shared.helpers.DeviceHelper;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.core.call.models.Optional;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.CreateChatRoomRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.AddContactRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseProcedures;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call.CallState;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Contact;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QContact;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import belrilor.ralvizo.com.belrilor.testing.StandIn;
import de.greenrobot.event.EventBus;

/**
 * Host side of the call tests: a logged-in local account, friends on other devices with a chat
 * room each (made through the stand-in as the app makes them), the other device's call signals,
 * and a stack of screens driven as a device drives them (the screen below pauses and stops, a
 * finishing screen is destroyed and the one below comes back).
 */
public final class CallHost {

    /**
     * Holds the sign-up response of the local account: null until the first setUp, then kept so
     * that later tests log in as the same user.
     */
    public static JSONObject me;
    /** Names of this JVM's accounts, distinct from any other run's on a stand-in still running. */
    private static final String RUN = Long.toString(System.nanoTime(), 36);
    /**
     * Grows only up to the largest friendCount asked for, and later tests reuse these entries in
     * the same order.
     */
    public static final List<Friend> friends = new ArrayList<>();
    /**
     * Controllers in stack order, with index 0 at the bottom and the last entry in front; settle,
     * bringToFront and tearDown all rely on this order.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Another user's device that is a friend of the local user, with their chat room. */
    public static final class Friend {
        public final OtherDevice device;
        public final int id;
        public final String email;
        /**
         * Remote id of the chat room shared with the local user. It is not final because setUp
         * looks it up again in each test.
         */
        public int room;

        Friend(String email) throws Exception {
            this.email = email;
            device = new OtherDevice();
            // The friend's user id is taken from the sign-up response, and every account uses the
            // same password.
            id = device.signUp(email, "secret1").getInt("id");
        }

        /**
         * Sends one call signal of this device in the shared room; extra is the SDP of an OFFER or
         * ANSWER and the reason of a DECLINE.
         */
        public void send(Call.Type type, String idCall, String extra) throws Exception {
            // Only OFFER and ANSWER carry a session description, whose type is looked up by name,
            // so the two enums must share these names. Every other type carries extra as plain
            // text, which the tests pass as null for INIT.
            Call call = type == Call.Type.OFFER || type == Call.Type.ANSWER
                    ? new Call(type, new Optional(new SessionDescription(SessionDescription.Type.valueOf(type.name()), extra)))
                    : new Call(type, extra);
            call.idCall = idCall;
            // Posted as message type 2 with the encoded signal as its text, which is the same
            // shape the late-delivery test feeds in directly.
            device.request("post", "/chatroom/" + room + "/message",
                    new JSONObject().put("uuid", "device-of-" + email).put("type", 2).put("text", call.json()));
        }

        /** The next call signal of the given type the app sent to this device's room (earlier ones are skipped). */
        public Call await(Call.Type type) throws Exception {
            Call[] got = new Call[1];
            StandIn.waitFor(type + " at " + email, 20000, () -> {
                // Every message from the local user that is looked at is removed, whether it
                // matches or not, so a later await or unread sees only newer ones.
                for (Object[] push : device.pushes) {
                    JSONObject message = (JSONObject) push[1];
                    // Only chatroomMessage pushes written by the local user count; each push holds
                    // the event name first and the payload second.
                    if (push[0].equals("chatroomMessage") && message.getInt("user") == me.getInt("id")) {
                        device.pushes.remove(push);
                        Call call = Call.create(message.getString("text"));
                        if (call.type == type) {
                            got[0] = call;
                            return true;
                        }
                    }
                }
                return false;
            });
            return got[0];
        }

        /** The types of the call signals the app sent here that were not awaited yet. */
        public List<Call.Type> unread() throws Exception {
            List<Call.Type> types = new ArrayList<>();
            for (Object[] push : device.pushes) {
                JSONObject message = (JSONObject) push[1];
                if (push[0].equals("chatroomMessage") && message.getInt("user") == me.getInt("id")) {
                    // Unlike await, this removes nothing, so calling it twice lists the same
                    // types.
                    types.add(Call.create(message.getString("text")).type);
                }
            }
            return types;
        }
    }

    /**
     * Records whether any LoginResponse delivered while registered was successful; the |= keeps a
     * success even if a failed response arrives after it.
     */
    public static class Logins {
        volatile boolean ok;

        public void onEvent(LoginResponse response) {
            ok |= response.wasRequestSuccessFull();
        }
    }

    private CallHost() {
    }

    /**
     * Per test: the host's media info and Wi-Fi, the account stored with the app's own code, a
     * logged-in socket, and the given number of friends with their rooms in the local database.
     */
    public static void setUp(int friendCount) throws Exception {
        StandIn.start();
        // Every media player reports a 1000 ms length, so any data source the app plays can be
        // prepared without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        setWifi(true);
        screens.clear();
        // Signed up once through a throwaway OtherDevice that is closed right after; the RUN
        // suffix keeps the address unique to this JVM.
        if (me == null) {
            OtherDevice device = new OtherDevice();
            me = device.signUp("me-" + RUN + "@calls.test", "secret1");
            device.close();
        }
        StandIn.storeLoggedInUser(me, "secret1");
        // Each test is a new start of the app: the socket the last test left (with any login it
        // still had under way) is dropped, and the app connects and logs in with this account.
        Logins logins = new Logins();
        // Registered before connect so that a login response arriving quickly is not missed.
        EventBus.getDefault().register(logins);
        SocketAndHTTPCommunicationManager.get().disconnect();
        SocketAndHTTPCommunicationManager.get().connect();
        StandIn.waitFor("the automatic login", 20000, () -> logins.ok);
        EventBus.getDefault().unregister(logins);
        // Friends from earlier tests are already known to the server, so a sync is requested so
        // that roomWith can find their rooms in the local database.
        if (!friends.isEmpty()) {
            DatabaseProcedures.runSynchronization();
        }
        for (Friend friend : friends) {
            friend.room = roomWith(friend.id);
            // Pushes left over from the previous test are dropped, so await and unread see only
            // this test's signals.
            friend.device.pushes.clear();
        }
        while (friends.size() < friendCount) {
            // Named by index (friend0, friend1 and so on) plus the run suffix.
            Friend friend = new Friend("friend" + friends.size() + "-" + RUN + "@calls.test");
            // The friend asks, the app accepts as the requests screen does.
            friend.device.request("post", "/contact", new JSONObject().put("user", me.getInt("id")));
            StandIn.waitFor("the contact request", 20000,
                    () -> QContact.getContactTypeByRemoteUserId(friend.id) == Contact.ContactType.INCOMING_REQUEST);
            // Accepting goes through the app's own emit path, and the second wait ends once the
            // app has stored the contact as FRIEND.
            emit(new AddContactRequest(friend.id), ApiMethod.ADD_CONTACT);
            StandIn.waitFor("the friendship", 20000,
                    () -> QContact.getContactTypeByRemoteUserId(friend.id) == Contact.ContactType.FRIEND);
            // The room, as the contact detail screen asks for it.
            emit(new CreateChatRoomRequest(new ArrayList<>(Arrays.asList(me.getInt("id"), friend.id)), null,
                    DeviceHelper.getDeviceUUID(RuntimeEnvironment.getApplication())), ApiMethod.CREATE_NEW_CHAT_ROOM);
            // The room is read back from the local database, so its remote id is the one the app
            // itself stored.
            friend.room = roomWith(friend.id);
            friends.add(friend);
        }
    }

    private static void emit(RequestObject request, ApiMethod method) {
        // Wraps the request as the app does and emits it with the request's own HTTP method; the
        // BaseAck carries the api method for the response.
        SocketAndHTTPCommunicationManager.get().emit(new SocketObject<>(request), request.getMethod(), new BaseAck(method));
    }

    private static int roomWith(int userId) throws Exception {
        int[] room = new int[1];
        // The first re-sync can happen 6 s after the wait starts, and then at most once every 6 s,
        // until the 30 s limit.
        long[] nextSync = {System.currentTimeMillis() + 6000};
        StandIn.waitFor("the chat room", 30000, () -> {
            try (Cursor cursor = QChatRoom.getChatRoomByRemoteUser(String.valueOf(userId))) {
                // A row whose remote id is 0 or less counts as not yet synced, so the wait goes
                // on.
                if (cursor.moveToFirst() && (room[0] = cursor.getInt(cursor.getColumnIndexOrThrow("chat_room__remote_id"))) > 0) {
                    return true;
                }
            }
            // Set-up only: a sync sent while the socket between two tests was still reconnecting
            // is dropped by the app (emit while disconnected), so it is asked for again.
            if (System.currentTimeMillis() > nextSync[0] && SocketAndHTTPCommunicationManager.get().isConnected()) {
                nextSync[0] = System.currentTimeMillis() + 6000;
                DatabaseProcedures.runSynchronization();
            }
            return false;
        });
        return room[0];
    }

    /** The host's network: Wi-Fi, or Robolectric's default EDGE mobile network. */
    public static void setWifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // In both cases the network reports connected and available, so only the type and subtype
        // differ between the two.
        shadowOf(manager).setActiveNetworkInfo(wifi
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                2, true, NetworkInfo.State.CONNECTED));
    }

    // --- screens

    /** Opens a screen from outside the app (launcher, notification). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return bringToFront(Robolectric.buildActivity(type, intent));
    }

    /** Waits until the app starts another screen and brings it to the front. */
    public static Activity next(long timeoutMillis) throws Exception {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so each call of next takes one
        // started screen, oldest first.
        StandIn.waitFor("the next screen", timeoutMillis, () ->
                (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The class is loaded from the intent's component name, so an intent without an explicit
        // component fails at this point.
        Class<? extends Activity> type = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
        return bringToFront(Robolectric.buildActivity(type, intent[0]));
    }

    /**
     * As a device does: the screen in front pauses, the new one comes up, the old one stops. A
     * screen that finishes in onCreate is destroyed at once (Robolectric's setup() would still
     * start and resume it).
     */
    private static <T extends Activity> T bringToFront(ActivityController<T> controller) {
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) {
            below.pause();
        }
        // create() runs only onCreate, so a finish() called there shows up here before start or
        // resume has run.
        if (controller.create().get().isFinishing()) {
            controller.destroy();
            if (below != null) {
                // The screen below was only paused, so resuming it puts the stack back where it
                // was.
                below.resume();
            }
            return controller.get();
        }
        // Only screens that survive onCreate enter the stack, after start, postCreate, resume and
        // visible, in that order.
        screens.add(controller.start().postCreate(null).resume().visible());
        // Robolectric leaves the window GONE; a device shows the front screen's window (the
        // call screen's chronometer only runs in a shown window).
        controller.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        if (below != null) {
            below.stop();
            // A screen that finished itself while the new one came up is destroyed now, after its
            // stop, and leaves the stack.
            if (below.get().isFinishing()) {
                below.destroy();
                screens.remove(below);
            }
        }
        return controller.get();
    }

    /**
     * Runs the main looper for the given time, closing screens that finished as a device does:
     * a finishing screen is paused, stopped and destroyed, and the one below comes back.
     */
    public static void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The wait limit is the run time plus 60 s, so the loop ends on the clock check rather
        // than the timeout; for example, run(4000) settles on every poll for about 4 s.
        StandIn.waitFor("time", millis + 60000, () -> {
            settle();
            return System.currentTimeMillis() >= end;
        });
    }

    /** Waits for a condition, closing finished screens meanwhile. */
    public static void waitFor(String what, long timeoutMillis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        StandIn.waitFor(what, timeoutMillis, () -> {
            settle();
            return condition.call();
        });
    }

    private static void settle() {
        ActivityController<? extends Activity> closedTop = null;
        // Walks from the top down, so removing index i leaves the indices still to be visited
        // unchanged.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = screens.get(i);
            if (controller.get().isFinishing()) {
                // The front screen is only paused here; screens below it were already stopped when
                // covered, so they are destroyed directly.
                if (i == screens.size() - 1) {
                    closedTop = controller.pause();
                } else {
                    controller.destroy();
                }
                screens.remove(i);
            }
        }
        // As on a device, the screen below comes back before the closed one stops.
        if (closedTop != null && !screens.isEmpty()) {
            // restart() runs onRestart and onStart on the stopped screen before resume, and the
            // window is then shown again as bringToFront does.
            screens.get(screens.size() - 1).restart().resume().get().getWindow().getDecorView()
                    .dispatchWindowVisibilityChanged(View.VISIBLE);
        }
        if (closedTop != null) {
            closedTop.stop().destroy();
        }
    }

    /**
     * After a test: closes every open screen, top first, and lets the signals still under way
     * arrive, so that the next test starts quiet.
     */
    public static void tearDown() throws Exception {
        // Top first: only the front screen is running, so it alone needs pause and stop before
        // destroy, since the others were stopped when they were covered.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = screens.get(i);
            if (i == screens.size() - 1) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        screens.clear();
        // Four seconds of looper time let late signals and callbacks land, and settle closes any
        // screen they finish.
        run(4000);
    }

    /** The calls the history screen lists, newest first: state and user. */
    public static String history() {
        StringBuilder calls = new StringBuilder();
        // Rows come in the provider's order and each becomes STATE:email, separated by spaces; for
        // example, one missed call gives MISSED: followed by the friend's email.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DatabaseContentProvider.CONTENT_URI__GET_CALLS, null, null, null, null)) {
            for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
                // The stored int is an index into CallState.values(), so reordering that enum
                // changes what is read here.
                calls.append(CallState.values()[cursor.getInt(cursor.getColumnIndexOrThrow("call_state"))]).append(':')
                        .append(cursor.getString(cursor.getColumnIndexOrThrow("rusr_email"))).append(' ');
            }
        }
        return calls.toString().trim();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when no click listener is set, and that case fails with the
        // view's resource entry name.
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a click on " + activity.getResources().getResourceEntryName(id));
        }
    }
}
