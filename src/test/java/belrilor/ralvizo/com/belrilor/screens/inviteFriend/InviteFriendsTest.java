/*
 * Tests the invite-friends screen, reached from the contact list's drawer, against the StandIn
 * server and a fake address book. The first test checks that picking rows makes the send item
 * appear, that sending opens an e-mail chooser for exactly the picked addresses, and that the
 * server logs the invite. The second checks that a pull to refresh ends the spinner and swaps the
 * cursor. Each test sets up the logged-in user and installs the contacts before opening any
 * screen.
 */
package belrilor.ralvizo.com.belrilor.screens.inviteFriend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.widget.CursorAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.contactList.LoggedIn;
import belrilor.ralvizo.com.belrilor.screens.contactList.PhoneContacts;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the whole class.
        StandIn.start();
    }

    @After
    public void stopScreens() throws Exception {
        // Without this, screens from an earlier test would still receive EventBus events and react
        // to a later test's traffic.
        LoggedIn.forgetScreens();
    }

    @Test
    public void selectAndSendInvitations() throws Exception {
        // Stores the user before the contact list opens, so the socket logs in automatically.
        LoggedIn.me();
        // Installed before the screen exists, so its first read of the address book already sees
        // these three addresses.
        PhoneContacts.install("paul@example.net", "quinn@example.net", "rosa@example.net");
        ContactListActivity contactList = LoggedIn.open(ContactListActivity.class);
        InviteFriendsActivity screen = (InviteFriendsActivity) LoggedIn.click(contactList, R.id.contacts_drawer__fragment__invite_friends_TV);
        // The address book is read only once the asked READ_CONTACTS is allowed.
        LoggedIn.allow(screen);
        ListView list = (ListView) screen.findViewById(R.id.friends_list_fragment_layout__contacts_LV);
        // The addresses load asynchronously after the grant, so the test polls until all three
        // rows are laid out.
        StandIn.waitFor("the phone's addresses", 10000, () -> LoggedIn.row(list, "paul@example.net") >= 0
                && LoggedIn.row(list, "quinn@example.net") >= 0 && LoggedIn.row(list, "rosa@example.net") >= 0);
        MenuItem send = screen.getToolbar().getMenu().findItem(R.id.contacts_menu__send_invites);
        // The send item stays hidden while no row is selected.
        assertFalse(send.isVisible());

        // Selects the first and third address and leaves the middle one out, so the check below
        // also shows that an unselected row is not sent.
        for (String address : new String[]{"paul@example.net", "rosa@example.net"}) {
            int position = LoggedIn.row(list, address);
            list.performItemClick(LoggedIn.rowView(list, address), position, list.getItemIdAtPosition(position));
        }
        assertTrue(send.isVisible());
        LoggedIn.menu(screen, R.id.contacts_menu__send_invites);

        // The screen starts a chooser for a result; the actual e-mail intent is wrapped inside it
        // as EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Order matters here: the recipients follow list order, and the middle address is absent.
        assertArrayEquals(new String[]{"paul@example.net", "rosa@example.net"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The invite goes to the server asynchronously, so the StandIn log is polled for a
        // successful PUT line.
        StandIn.waitFor("the invitation on the server", 5000, () -> new String(Files.readAllBytes(
                Paths.get("target/stand-in-" + StandIn.PORT + ".log"))).contains("PUT /user/invite -> 200"));
    }
    /** A pull to refresh reads the address book again: the spinner stops and the cursor read before is closed. */
    @Test
    public void pullToRefreshEndsAndClosesTheCursorReadBefore() throws Exception {
        LoggedIn.me();
        PhoneContacts.install("sam@example.net");
        ContactListActivity contactList = LoggedIn.open(ContactListActivity.class);
        InviteFriendsActivity screen = (InviteFriendsActivity) LoggedIn.click(contactList, R.id.contacts_drawer__fragment__invite_friends_TV);
        LoggedIn.allow(screen);
        ListView list = (ListView) screen.findViewById(R.id.friends_list_fragment_layout__contacts_LV);
        StandIn.waitFor("the phone's address", 10000, () -> LoggedIn.row(list, "sam@example.net") >= 0);
        // Keeps the first cursor to compare identity and closed state after the refresh.
        Cursor before = ((CursorAdapter) list.getAdapter()).getCursor();

        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        // The spinner is set on first, as a real pull would do, so the test can see that the
        // refresh turns it off.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // A new cursor object on the adapter shows that the address book has been read again.
        StandIn.waitFor("the address book read again", 10000, () -> ((CursorAdapter) list.getAdapter()).getCursor() != before);

        assertFalse(pull.isRefreshing());
        // The old cursor must be closed when the adapter takes the new one.
        assertTrue(before.isClosed());
        assertTrue(LoggedIn.row(list, "sam@example.net") >= 0);
    }
}
