/*
 * Tests the call history list. CallHost provides one friend, and calls are written straight to the
 * database through QCall before the screen opens. rows() reads each row as the email text plus the
 * content description of whichever direction icon is visible. The expected strings therefore pin
 * down both order and icon. The tests cover deleting one row, clearing all rows, pictures after
 * scrolling, and a tap that calls back. That tap also marks missed calls seen, counted through the
 * content provider's unseen-calls query.
 */
package belrilor.ralvizo.com.belrilor.screens.callHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call.CallState;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.RemoteUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QCall;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QRemoteUser;
import belrilor.ralvizo.com.belrilor.helpers.BitmapHelpers;
import belrilor.ralvizo.com.belrilor.screens.activeCall.ActiveCallActivity;
import belrilor.ralvizo.com.belrilor.screens.activeCall.CallHost;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    private CallHost.Friend friend;
    private Activity history;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        CallHost.setUp(1);
        friend = CallHost.friends.get(0);
        // Each pass uses age in the timestamp and then decrements it, so the call id ends one
        // lower. MISSED gets now-180000 ms and "call-2", INCOMING now-120000 and "call-1",
        // OUTGOING now-60000 and "call-0". The list is expected to show OUTGOING, INCOMING,
        // MISSED.
        long now = System.currentTimeMillis();
        int age = 3;
        for (CallState state : new CallState[]{CallState.MISSED, CallState.INCOMING, CallState.OUTGOING}) {
            QCall.createCall(new belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call(
                    friend.id, state.ordinal(), now - 60000L * age--, "call-" + age));
        }
        history = CallHost.open(CallHistoryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallHistoryListActivity.class));
        list = history.findViewById(R.id.calls_fragment__list);
    }

    @After
    public void tearDown() throws Exception {
        CallHost.tearDown();
    }

    /** The rows as shown once there are that many: name and the one visible direction icon. */
    private String rows(int count) throws Exception {
        // Waits for the adapter count first. Then populateItems lays out the rows so getChildAt
        // returns real views.
        CallHost.waitFor(count + " rows", 20000, () -> list.getCount() == count);
        shadowOf(list).populateItems();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.calls_fragment_calls_row__call_email_TV)).getText());
            // Only visible icons are appended. A row with none or two visible would show up in the
            // string.
            for (int icon : new int[]{R.id.calls_fragment_calls_row__incoming_call_IV,
                    R.id.calls_fragment_calls_row__outgoing_call_IV, R.id.calls_fragment_calls_row__missed_call_IV}) {
                if (row.findViewById(icon).getVisibility() == View.VISIBLE) {
                    rows.append(' ').append(row.findViewById(icon).getContentDescription());
                }
            }
            rows.append('\n');
        }
        // trim drops the final newline, and zero rows give an empty string.
        return rows.toString().trim();
    }

    /**
     * Counts the rows the unseen-calls URI returns; try-with-resources closes the cursor.
     */
    private static int unseen() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DatabaseContentProvider.CONTENT_URI__GET_UNSEEN_CALLS, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void historyListsDeletesAndClears() throws Exception {
        String name = friend.email;
        assertEquals(name + " Outgoing call\n" + name + " Incoming call\n" + name + " Missed call", rows(3));

        // Long-pressing the top row, the outgoing call, opens the delete dialog. Confirming it
        // removes only that row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete call", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(name + " Incoming call\n" + name + " Missed call", rows(2));

        ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_clear, 0);
        // The toolbar's clear action must empty the list to zero rows.
        assertEquals("", rows(0));
    }

    @Test
    public void rowsScrolledIntoViewShowTheirOwnUsersPicture() throws Exception {
        // The friend has a picture; below the screen lie older calls with a user who has none.
        QRemoteUser.updateImage(friend.id, BitmapHelpers.saveBitmap(friend.id, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Offsetting by 1000 gives a user id other than the friend's; this user is created with no
        // picture.
        int stranger = friend.id + 1000;
        QRemoteUser.createRemoteUser(new RemoteUser(stranger, null, "stranger@calls.test", null));
        // Twelve MISSED calls, 10 to 21 minutes old, all older than setUp's three, so they sort
        // below them. 3 + 12 gives the 15 rows waited for next.
        for (int age = 10; age < 22; age++) {
            QCall.createCall(new belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call(
                    stranger, CallState.MISSED.ordinal(), System.currentTimeMillis() - 60000L * age, "old-" + age));
        }
        CallHost.waitFor("15 calls", 20000, () -> list.getCount() == 15);
        // The list moves down as a finger moves it: the rows that leave at the top come back below.
        CallHost.waitFor("the older calls", 5000, () -> {
            // Each poll scrolls by one list height until the first visible position is past the
            // friend's three rows. The rows now drawn belong to the other user.
            list.scrollListBy(list.getHeight());
            return list.getFirstVisiblePosition() > 2;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.calls_fragment_calls_row__call_image_IV);
            // The friend's picture is 40 px wide, so no row on screen may show a bitmap of that
            // width.
            assertNotEquals("the friend's picture", 40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void tapOnACallCallsBackAndMarksMissedCallsSeen() throws Exception {
        rows(3);
        // Only setUp's MISSED call counts as unseen before the tap.
        assertEquals(1, unseen());
        // Tapping position 1, the incoming call, must start ActiveCallActivity. After that the
        // missed call counts as seen.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals(ActiveCallActivity.class, CallHost.next(20000).getClass());
        // Waiting for the friend's INIT keeps the unseen check until the call has actually gone
        // out.
        friend.await(Call.Type.INIT);
        assertEquals(0, unseen());
    }
}
