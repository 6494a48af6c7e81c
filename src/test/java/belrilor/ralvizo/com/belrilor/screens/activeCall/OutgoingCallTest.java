/*
 * Drives an outgoing call from start to finish under Robolectric. Each test opens the contact
 * detail screen for the first CallHost friend and taps the call button. It then waits for the call
 * screen to read "Ringing…" and keeps the call id from the INIT message the friend received. The
 * tests play the friend's side by sending ACCEPT, ANSWER, DECLINE or END with that id. They check
 * the state text, the duration timer, the messages the app sends back and whether the screen
 * closes. CallHost holds the friends, screens and waiting helpers, so its setUp must run before
 * any of them and its tearDown after.
 */
package belrilor.ralvizo.com.belrilor.screens.activeCall;

import static belrilor.ralvizo.com.belrilor.screens.activeCall.CallHost.click;
import static belrilor.ralvizo.com.belrilor.screens.activeCall.CallHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.screens.contactDetail.ContactDetailActivity;

/** Calls placed from the contact detail screen, and what the other device's answers do to them. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    /**
     * The remote side of the call; its send and await play the other device's messages.
     */
    private CallHost.Friend friend;
    /**
     * The call screen opened by the tap; state() reads its state text.
     */
    private Activity call;
    /**
     * The call id from the friend's INIT. Every reply the friend sends carries it, and the app's
     * END is checked against it.
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        // The argument 2 provides the friends list; the tests use entries 0 and 1.
        CallHost.setUp(2);
        friend = CallHost.friends.get(0);
        Activity detail = CallHost.open(ContactDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class)
                        .putExtra(ContactDetailActivity.REMOTE_USER_REMOTE_ID_EXTRAS_KEY, friend.id));
        click(detail, R.id.contact_detail_fragment__start_call_RL);
        // Waits up to 20 s for the next activity to start, which is the call screen the tap
        // opened.
        call = CallHost.next(20000);
        CallHost.waitFor("the ringing screen", 20000, () -> state().equals("Ringing…"));
        // The app chooses the call id, and it is only known from the message the app sent, so
        // every later send and assertion uses this value.
        id = friend.await(Call.Type.INIT).idCall;
    }

    @After
    public void tearDown() throws Exception {
        CallHost.tearDown();
    }

    private String state() {
        return text(call, R.id.active_call_fragment__call_state_TV);
    }

    /**
     * Completes the handshake in this order: the friend accepts, and the app must send an OFFER
     * with the same id. The friend then returns an ANSWER with a session description. Only after
     * that does the state read "Call in progress".
     */
    private void establish() throws Exception {
        friend.send(Call.Type.ACCEPT, id, null);
        assertEquals(id, friend.await(Call.Type.OFFER).idCall);
        friend.send(Call.Type.ANSWER, id, "v=0 answer");
        CallHost.waitFor("the established call", 20000, () -> state().equals("Call in progress"));
    }

    @Test
    public void answeredCallRunsUntilHangUp() throws Exception {
        establish();
        Chronometer duration = call.findViewById(R.id.active_call_fragment__call_duration_CHR);
        assertEquals(View.VISIBLE, duration.getVisibility());
        // Idling the main looper for 2 s must change the chronometer text, which shows it is
        // running and not just visible.
        String started = duration.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(started.equals(duration.getText().toString()));

        // The start-chat view is the one tapped to hang up here; the friend must then receive END
        // for this call id.
        click(call, R.id.active_call_fragment__start_chat_IV);
        assertEquals(id, friend.await(Call.Type.END).idCall);
    }

    @Test
    public void unansweredCallEndsAfterThirtySeconds() throws Exception {
        // No ACCEPT is sent, so 30 s of main-looper time lets the app time out and send END on its
        // own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(id, friend.await(Call.Type.END).idCall);
        assertEquals("Call ended", state());
        // The screen closes 2 s later, before its own END comes back from the server (3 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CallHost.waitFor("the closed call screen", 20000, call::isDestroyed);
        // After the screen is destroyed, 2 s more are run. The friend's unread list must still be
        // empty, so the closed screen sent nothing further.
        CallHost.run(2000);
        assertEquals("[]", friend.unread().toString());
    }

    @Test
    public void otherSideDecliningShowsBusy() throws Exception {
        // The decline carries a reason, and the app turns it into the toast text checked below.
        friend.send(Call.Type.DECLINE, id, "bad connection");
        CallHost.waitFor("the busy screen", 20000, () -> state().equals("Busy"));
        assertEquals("The other side has a bad connection.", ShadowToast.getTextOfLatestToast());
        CallHost.waitFor("the closed call screen", 20000, call::isDestroyed);
    }

    @Test
    public void otherSideHangingUpEndsTheCall() throws Exception {
        establish();
        friend.send(Call.Type.END, id, null);
        CallHost.waitFor("the ended call", 20000, () -> state().equals("Call ended"));
        CallHost.waitFor("the closed call screen", 20000, call::isDestroyed);
    }

    @Test
    public void secondCallDuringACallIsDeclinedAsMissed() throws Exception {
        establish();
        CallHost.Friend second = CallHost.friends.get(1);
        // A fresh random id, so the second call cannot be matched to the first.
        String secondId = UUID.randomUUID().toString();
        second.send(Call.Type.INIT, secondId, null);

        // The app must refuse the second call with DECLINE and start no new screen. The first call
        // must keep running. History lists the refused call as MISSED before the OUTGOING one.
        assertEquals(secondId, second.await(Call.Type.DECLINE).idCall);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Call in progress", state());
        assertEquals("MISSED:" + second.email + " OUTGOING:" + friend.email, CallHost.history());

        // Hangs up the first call so the test leaves no call open.
        click(call, R.id.active_call_fragment__start_chat_IV);
        assertEquals(id, friend.await(Call.Type.END).idCall);
    }
}
