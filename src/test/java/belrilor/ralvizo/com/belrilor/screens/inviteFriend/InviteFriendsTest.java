package belrilor.ralvizo.com.belrilor.screens.inviteFriend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        StandIn.start();
    }

    @Test
    public void selectAndSendInvitations() throws Exception {
        LoggedIn.me();
        PhoneContacts.install("paul@example.net", "quinn@example.net", "rosa@example.net");
        ContactListActivity contactList = LoggedIn.open(ContactListActivity.class);
        InviteFriendsActivity screen = (InviteFriendsActivity) LoggedIn.click(contactList, R.id.contacts_drawer__fragment__invite_friends_TV);
        // The address book is read only once the asked READ_CONTACTS is allowed.
        LoggedIn.allow(screen);
        ListView list = (ListView) screen.findViewById(R.id.friends_list_fragment_layout__contacts_LV);
        StandIn.waitFor("the phone's addresses", 10000, () -> LoggedIn.row(list, "paul@example.net") >= 0
                && LoggedIn.row(list, "quinn@example.net") >= 0 && LoggedIn.row(list, "rosa@example.net") >= 0);
        MenuItem send = screen.getToolbar().getMenu().findItem(R.id.contacts_menu__send_invites);
        assertFalse(send.isVisible());

        for (String address : new String[]{"paul@example.net", "rosa@example.net"}) {
            int position = LoggedIn.row(list, address);
            list.performItemClick(LoggedIn.rowView(list, address), position, list.getItemIdAtPosition(position));
        }
        assertTrue(send.isVisible());
        LoggedIn.menu(screen, R.id.contacts_menu__send_invites);

        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"paul@example.net", "rosa@example.net"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        StandIn.waitFor("the invitation on the server", 5000, () -> new String(Files.readAllBytes(
                Paths.get("target/stand-in-" + StandIn.PORT + ".log"))).contains("PUT /user/invite -> 200"));
    }
}
