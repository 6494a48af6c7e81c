/*
 * Tests the add-contact screen against a server that StandIn starts once per class. Other users
 * are driven as OtherDevice instances created through LoggedIn. Each test logs in, opens the
 * contact list and picks the find-contacts menu item; the next started activity is the add screen.
 * Results are checked through toasts, the contact type stored via QContact, pushes the other
 * devices receive and the rows on the Requests screen. open() fills the static me and contactList
 * fields that later helpers read. LoggedIn.forgetScreens is called after every test.
 */
package belrilor.ralvizo.com.belrilor.screens.addContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Contact;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QContact;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.contactList.LoggedIn;
import belrilor.ralvizo.com.belrilor.screens.contactList.PhoneContacts;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AddContactTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    /**
     * Set by open() and read by requestsList, so open must run first in each test.
     */
    private static ContactListActivity contactList;
    /**
     * The logged-in user's profile; its id is what other devices send their requests to.
     */
    private static JSONObject me;

    private static AddContactActivity open() throws Exception {
        me = LoggedIn.me();
        contactList = LoggedIn.open(ContactListActivity.class);
        LoggedIn.menu(contactList, R.id.contacts_menu__find_contacts);
        // The menu tap starts the add screen; the next activity, awaited for up to 5 s, is cast to
        // it.
        return (AddContactActivity) StandIn.waitForNext(5000);
    }

    private static String search(AddContactActivity screen, String email) throws Exception {
        // Clearing toasts first means the wait below only sees an answer to this search, not one
        // left from before.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.add_contacts__activity__email_ET)).setText(email);
        screen.findViewById(R.id.add_contacts__activity__search_B).performClick();
        // A search ends in one of two ways: a toast for a bad or unknown address, or the
        // found-user panel becoming visible. Callers that expect a found user ignore the returned
        // text.
        StandIn.waitFor("an answer", 10000, () -> ShadowToast.getLatestToast() != null
                || screen.findViewById(R.id.add_contacts__activity__found_user_LL).getVisibility() == View.VISIBLE);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens Requests from the drawer and waits for the outgoing rows of these users. */
    private static void requestsList(JSONObject... users) throws Exception {
        Activity requests = LoggedIn.click(contactList, R.id.contacts_drawer__fragment__requests_TV);
        // Polls for up to 5 s. The check stays false while any given user's email is missing from
        // the screen's visible texts.
        StandIn.waitFor("the outgoing requests", 5000, () -> {
            for (JSONObject user : users) {
                if (!StandIn.visibleTexts(requests).contains(user.getString("email"))) {
                    return false;
                }
            }
            return true;
        });
    }

    @After
    public void stopScreens() throws Exception {
        LoggedIn.forgetScreens();
    }

    @Test
    public void addByEmail() throws Exception {
        // One-element arrays let LoggedIn.device fill in each user's profile while it returns the
        // device.
        JSONObject[] dave = new JSONObject[1], greg = new JSONObject[1];
        OtherDevice daves = LoggedIn.device("dave", dave);
        AddContactActivity screen = open();
        // While another user's request waits here, the answer to ours is still ours.
        LoggedIn.device("greg", greg).request("post", "/contact", new JSONObject().put("user", me.getInt("id")));
        // Waits until the other user's request is stored locally as INCOMING_REQUEST, so the
        // searches below run while it is pending.
        StandIn.waitFor("greg's request", 5000,
                () -> QContact.getContactTypeByRemoteUserId(greg[0].getInt("id")) == Contact.ContactType.INCOMING_REQUEST);

        // An address without a domain gets the invalid-email message. An address no user has gets
        // the not-found message.
        assertEquals(screen.getString(R.string.add_contacts__invalid_email), search(screen, "dave@"));
        assertEquals(screen.getString(R.string.add_contacts__user_not_found), search(screen, "nobody." + dave[0].getString("email")));
        // This search shows the found user, so the add button below acts on that user.
        search(screen, dave[0].getString("email"));
        screen.findViewById(R.id.add_contacts__activity__add_B).performClick();
        StandIn.waitFor("the request", 10000, () -> ShadowToast.getLatestToast() != null);

        assertEquals(screen.getString(R.string.add_contacts__request_sent), ShadowToast.getTextOfLatestToast());
        // The requested device must receive a contactRequest push whose type field is 1.
        assertEquals(1, ((JSONObject) daves.awaitPush("contactRequest", 5000)).getInt("type"));
        // Adding Dave again while he has not answered leaves our request pending.
        search(screen, dave[0].getString("email"));
        screen.findViewById(R.id.add_contacts__activity__add_B).performClick();
        StandIn.waitFor("the second answer", 10000, () -> ShadowToast.getLatestToast() != null);
        // The local contact type for the requested user must still be OUTGOING_REQUEST after the
        // second add.
        assertEquals(Contact.ContactType.OUTGOING_REQUEST, QContact.getContactTypeByRemoteUserId(dave[0].getInt("id")));
        // Both the request sent and the one received must appear as rows on the Requests screen.
        requestsList(dave[0], greg[0]);
    }

    @Test
    public void addFromPhoneContacts() throws Exception {
        JSONObject[] erin = new JSONObject[1], frank = new JSONObject[1];
        OtherDevice erins = LoggedIn.device("erin", erin);
        OtherDevice franks = LoggedIn.device("frank", frank);
        // Three addresses are put in the phone, and one of them belongs to no registered user. The
        // choice dialog must therefore offer two.
        PhoneContacts.install(erin[0].getString("email"), "stranger." + erin[0].getString("email"), frank[0].getString("email"));
        AddContactActivity screen = open();

        screen.findViewById(R.id.add_contacts__activity__find_from_phone_contacts_B).performClick();
        LoggedIn.allow(screen);
        StandIn.waitFor("the choice", 10000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog choice = ShadowDialog.getLatestDialog();
        // The adapter of the dialog's list holds the offered users.
        ListAdapter offered = ((ListView) choice.findViewById(R.id.add_contact__fragment__contacts_LV)).getAdapter();
        assertEquals(2, offered.getCount());
        // Sends requests to every offered user at once; each of the two devices must then get its
        // own push.
        choice.findViewById(R.id.add_contact__fragment__send_requests_B).performClick();

        erins.awaitPush("contactRequest", 10000);
        franks.awaitPush("contactRequest", 10000);
        requestsList(erin[0], frank[0]);
    }
    /** Asking the phone's contacts again closes the cursor the first ask read. */
    @Test
    public void askingThePhoneContactsAgainClosesTheCursorReadBefore() throws Exception {
        JSONObject[] gina = new JSONObject[1];
        LoggedIn.device("gina", gina);
        PhoneContacts.install(gina[0].getString("email"));
        AddContactActivity screen = open();
        screen.findViewById(R.id.add_contacts__activity__find_from_phone_contacts_B).performClick();
        LoggedIn.allow(screen);
        StandIn.waitFor("the choice", 10000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        // Reads the cursor held by the loader with id 1 through reflection, before a second ask
        // can replace it.
        Cursor read = ReflectionHelpers.getField(screen.getLoaderManager().getLoader(1), "data");

        // Dismissing the first dialog lets the second ask show a new one. The wait below tells it
        // apart by identity.
        first.dismiss();
        screen.findViewById(R.id.add_contacts__activity__find_from_phone_contacts_B).performClick();
        StandIn.waitFor("the second choice", 10000, () -> ShadowDialog.getLatestDialog() != first);
        // The cursor from the first ask must be closed once the second ask has run.
        assertTrue(read.isClosed());
    }
}
