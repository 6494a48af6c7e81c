/*
 * Drives incoming calls end to end against the StandIn server. Each test gets one friend from
 * CallHost.setUp(1), and that friend sends call signals as chat messages. The test then checks the
 * screen the app starts, the vibrator, the call history and the signals the app sends back. Every
 * test uses a fresh random call id, so replies can be matched to this test's call.
 */
package belrilor.ralvizo.com.belrilor.screens.activeCall;

import static belrilor.ralvizo.com.belrilor.screens.activeCall.CallHost.click;
import static belrilor.ralvizo.com.belrilor.screens.activeCall.CallHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.ralvizo.chat.activities.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.UUID;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.screens.contactDetail.ContactDetailActivity;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.splashScreen.SplashScreenActivity;

/** Calls from the other device: ringing on the app's screens, accept, decline, slow link, push. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private CallHost.Friend friend;
    /**
     * A new id per test, since JUnit creates one instance for each test method.
     */
    private final String id = UUID.randomUUID().toString();

    @Before
    public void setUp() throws Exception {
        CallHost.setUp(1);
        friend = CallHost.friends.get(0);
    }

    @After
    public void tearDown() throws Exception {
        CallHost.tearDown();
    }

    /**
     * The contact list is opened first, so the call screen is started from inside the app and
     * covers it. Ringing is judged by the state label, which may change only after the screen
     * opens.
     */
    private Activity ringFromContactList() throws Exception {
        CallHost.open(ContactListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class));
        friend.send(Call.Type.INIT, id, null);
        Activity call = CallHost.next(20000);
        CallHost.waitFor("the ringing screen", 20000,
                () -> text(call, R.id.active_call_fragment__call_state_TV).equals("Incoming call"));
        assertEquals(friend.email, text(call, R.id.active_call_fragment__contact_name_TV));
        return call;
    }

    private static boolean vibrating() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void acceptedCallIsEstablished() throws Exception {
        Activity call = ringFromContactList();
        // Vibration must already be running by the time the ringing label shows.
        assertTrue(vibrating());

        // Accepting must stop the vibration at once, before any signal reaches the friend.
        click(call, R.id.active_call_fragment__start_call_IV);
        assertFalse(vibrating());
        assertEquals(id, friend.await(Call.Type.ACCEPT).idCall);
        // The friend plays the caller: it sends its offer after the ACCEPT, and the app must
        // answer with the same call id before the label reads Call in progress.
        friend.send(Call.Type.OFFER, id, "v=0 offer");
        assertEquals(id, friend.await(Call.Type.ANSWER).idCall);
        CallHost.waitFor("the established call", 20000,
                () -> text(call, R.id.active_call_fragment__call_state_TV).equals("Call in progress"));
    }

    @Test
    public void declinedCallIsStoredAsMissed() throws Exception {
        Activity call = ringFromContactList();

        // Here the chat button is the decline path: it sends DECLINE and records the call as
        // missed.
        click(call, R.id.active_call_fragment__start_chat_IV);
        assertFalse(vibrating());
        assertEquals(id, friend.await(Call.Type.DECLINE).idCall);
        // The call is stored as MISSED and is the only entry that history() returns.
        assertEquals("MISSED:" + friend.email, CallHost.history());
        CallHost.waitFor("the closed call screen", 20000, call::isDestroyed);
        // Checked again after the screen is destroyed, so closing it must not restart vibration.
        assertFalse(vibrating());
    }

    @Test
    public void callRingsOverAChat() throws Exception {
        Activity detail = CallHost.open(ContactDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class)
                        .putExtra(ContactDetailActivity.REMOTE_USER_REMOTE_ID_EXTRAS_KEY, friend.id));
        // The chat is opened from the contact detail, so the call screen must come up over a
        // ChatActivity from the chat module.
        click(detail, R.id.contact_detail_fragment__start_chat_RL);
        Activity chat = CallHost.next(20000);
        assertEquals(ChatActivity.class, chat.getClass());

        friend.send(Call.Type.INIT, id, null);
        Activity call = CallHost.next(20000);
        CallHost.waitFor("the ringing screen", 20000,
                () -> text(call, R.id.active_call_fragment__call_state_TV).equals("Incoming call"));
    }

    @Test
    public void slowConnectionDeclinesWithItsReason() throws Exception {
        CallHost.open(ContactListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class));
        // The switch to the mobile network happens after the list is open and before the INIT. The
        // app must then refuse the call, sending a DECLINE that carries its reason and storing the
        // call as missed.
        CallHost.setWifi(false);
        friend.send(Call.Type.INIT, id, null);

        Call decline = friend.await(Call.Type.DECLINE);
        assertEquals(id, decline.idCall);
        assertEquals("bad connection", decline.reason);
        assertEquals("MISSED:" + friend.email, CallHost.history());
    }

    /**
     * A call's INIT that reaches the app five minutes after it was sent (a late delivery) rings
     * no more; the next call rings, also on a device outside UTC.
     */
    @Test
    public void callDeliveredLateDoesNotRing() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Outside UTC, a timestamp read as local time instead of UTC would shift by the zone
        // offset; the original default is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
        try {
            CallHost.open(ContactListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class));
            Call late = new Call(Call.Type.INIT);
            late.idCall = "late-" + id;
            // ISO-8601 UTC with milliseconds and a literal Z, set five minutes in the past.
            String sent = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                    .format(Instant.now().minus(Duration.ofMinutes(5)));
            // Fed straight into the socket manager's event handler instead of through the server,
            // so that the message's createdAt can be chosen freely.
            SocketAndHTTPCommunicationManager.get().onEvent("chatroomMessage", new JSONObject().put("id", Integer.MAX_VALUE)
                    .put("type", 2).put("user", friend.id).put("chatroom", friend.room).put("uuid", "device-of-" + friend.email)
                    .put("text", late.json()).put("createdAt", sent).put("updatedAt", sent).toString());
            CallHost.run(5000);
            // No screen was started, and the app sent no reply at all, not even a DECLINE, to the
            // late INIT.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertTrue(friend.unread().isEmpty());

            friend.send(Call.Type.INIT, id, null);
            // The call screen started for the fresh call carries the new id, which shows that the
            // late call did not block it.
            assertEquals(id, CallHost.next(20000).getIntent().getStringExtra("CALL_ID_EXTRAS_KEY"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** What a push service does on a device when a call message waits: an ordered broadcast. */
    private static void push() {
        Context app = RuntimeEnvironment.getApplication();
        // An ordered broadcast with no permission, limited to the app's own package, so only the
        // app's receivers get it, in order.
        app.sendOrderedBroadcast(new Intent("com.ralvizo.shared.GOT_PUSH").setPackage(app.getPackageName()), null);
    }

    @Test
    public void pushWithNoScreenInFrontOpensTheAppRinging() throws Exception {
        push();
        // With nothing open, the app starts the splash screen flagged as ringing outside the app,
        // and the splash then moves on to the contact list.
        Activity splash = CallHost.next(20000);
        assertEquals(SplashScreenActivity.class, splash.getClass());
        assertTrue(splash.getIntent().getBooleanExtra("RINGING_OUTSIDE_APPLICATION__BUNDLE_KEY", false));
        assertEquals(ContactListActivity.class, CallHost.next(20000).getClass());

        friend.send(Call.Type.INIT, id, null);
        Activity call = CallHost.next(20000);
        CallHost.waitFor("the ringing screen", 20000,
                () -> text(call, R.id.active_call_fragment__call_state_TV).equals("Incoming call"));
    }

    @Test
    public void pushWithAScreenInFrontIsTakenByIt() throws Exception {
        CallHost.open(ContactListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class));
        push();
        // Two seconds of main-looper time for any screen start to be queued, and none may be.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
