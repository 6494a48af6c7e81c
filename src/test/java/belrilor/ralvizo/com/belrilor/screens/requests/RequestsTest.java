/*
 * Checks the friend request list end to end, with other accounts acting from their own devices
 * against the StandIn server. LoggedIn.device signs up each other account and puts its user JSON
 * into the one-element array it is given. The logged-in user asks jack and lena, and harry, ivy
 * and kate ask the user. The test then accepts, declines and cancels rows, and checks what each
 * other device is pushed. StandIn runs once for the class, and LoggedIn.forgetScreens after every
 * test drops the screens the test opened.
 */
package belrilor.ralvizo.com.belrilor.screens.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QContact;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.contactList.LoggedIn;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopScreens() throws Exception {
        LoggedIn.forgetScreens();
    }

    /**
     * Polls for up to 10 s until the user's row is present (shown true) or absent (shown false).
     * The label gets " gone" in the second case. Relational operators bind tighter than ==, so the
     * check reads (row >= 0) == shown. For example, a missing row gives -1, so false == false ends
     * a wait for its removal.
     */
    private static void waitForRow(ListView list, JSONObject user, boolean shown) throws Exception {
        StandIn.waitFor(user.getString("email") + (shown ? "" : " gone"), 10000,
                () -> LoggedIn.row(list, user.getString("email")) >= 0 == shown);
    }

    @Test
    public void acceptDeclineAndCancel() throws Exception {
        JSONObject me = LoggedIn.me();
        // One-element arrays let LoggedIn.device return the OtherDevice and also hand back that
        // account's user JSON, read later as harry[0] and so on.
        JSONObject[] harry = new JSONObject[1], ivy = new JSONObject[1], jack = new JSONObject[1];
        JSONObject[] kate = new JSONObject[1], lena = new JSONObject[1];
        OtherDevice harrys = LoggedIn.device("harry", harry), ivys = LoggedIn.device("ivy", ivy);
        OtherDevice jacks = LoggedIn.device("jack", jack), kates = LoggedIn.device("kate", kate), lenas = LoggedIn.device("lena", lena);
        // Outgoing requests are sent before the screen opens, so they are in its first load.
        LoggedIn.ask(jack[0]);
        LoggedIn.ask(lena[0]);
        ContactListActivity contactList = LoggedIn.open(ContactListActivity.class);
        RequestsListActivity screen = (RequestsListActivity) LoggedIn.click(contactList, R.id.contacts_drawer__fragment__requests_TV);
        ListView list = (ListView) screen.getFragmentManager().findFragmentById(R.id.requests_fragment).getView();
        waitForRow(list, jack[0], true);
        // These incoming requests arrive while the list is open, so their rows can only come from
        // a live update.
        LoggedIn.ask(harrys, me);
        LoggedIn.ask(ivys, me);
        waitForRow(list, harry[0], true);
        waitForRow(list, ivy[0], true);
        // Rows ordered by e-mail, each with its first letter as a section header.
        assertEquals(harry[0].getString("email").substring(0, 1), StandIn.visibleTexts(screen).split("\n")[1]);

        // Accepting must remove the row, push a contactRequest to harry, and put harry on the
        // contact list that still lies under the requests screen.
        LoggedIn.rowView(list, harry[0].getString("email")).findViewById(R.id.requests_fragment_contact_row__accept_request_TV).performClick();
        waitForRow(list, harry[0], false);
        // The push's type field must equal 2.
        assertEquals(2, ((JSONObject) harrys.awaitPush("contactRequest", 5000)).getInt("type"));
        StandIn.waitFor("harry as a friend", 10000, () -> StandIn.visibleTexts(contactList).contains(harry[0].getString("email")));

        // Declining pushes contactRemoved to ivy. Its payload is the user's id as a string, so it
        // is parsed before the compare.
        LoggedIn.rowView(list, ivy[0].getString("email")).findViewById(R.id.requests_fragment_contact_row__rejects_request_TV).performClick();
        waitForRow(list, ivy[0], false);
        assertEquals(me.getInt("id"), Integer.parseInt((String) ivys.awaitPush("contactRemoved", 5000)));

        // The long press with its confirmation withdraws the user's own request to jack, and jack
        // gets the same contactRemoved push.
        LoggedIn.longPressAndConfirm(list, jack[0].getString("email"));
        waitForRow(list, jack[0], false);
        assertEquals(me.getInt("id"), Integer.parseInt((String) jacks.awaitPush("contactRemoved", 5000)));

        // Kate asks as Lena declines; waited for without running the main looper, the list takes both
        // in one reload, where Kate's row must not be Lena's recycled outgoing one.
        LoggedIn.ask(kates, me);
        // Lena withdraws over HTTP. The loop then sleeps on this thread for up to 100 × 50 ms = 5
        // s, until the local database no longer holds a contact type for lena.
        lenas.request("delete", "/contact/" + me.getInt("id"), null);
        for (int i = 0; i < 100 && QContact.getContactTypeByRemoteUserId(lena[0].getInt("id")) != null; i++) {
            Thread.sleep(50);
        }
        waitForRow(list, kate[0], true);
        // Only a row laid out for an incoming request has the accept view, so a recycled outgoing
        // row fails here.
        assertNotNull(LoggedIn.rowView(list, kate[0].getString("email")).findViewById(R.id.requests_fragment_contact_row__accept_request_TV));
    }
}
