package belrilor.ralvizo.com.belrilor.screens.contactList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopScreens() throws Exception {
        LoggedIn.forgetScreens();
    }

    @Test
    public void syncedFriendsAreListedSearchedAndTheDrawerShowsTheEmail() throws Exception {
        JSONObject me = LoggedIn.me();
        JSONObject[] bob = new JSONObject[1], carol = new JSONObject[1];
        LoggedIn.befriend(LoggedIn.device("bob", bob), bob[0]);
        LoggedIn.befriend(LoggedIn.device("carol", carol), carol[0]);

        ContactListActivity screen = LoggedIn.open(ContactListActivity.class);
        StandIn.waitFor("both friends", 10000, () -> StandIn.visibleTexts(screen).contains(bob[0].getString("email"))
                && StandIn.visibleTexts(screen).contains(carol[0].getString("email")));
        assertEquals(me.getString("email"),
                ((TextView) screen.findViewById(R.id.contacts_drawer__fragment__user_email_TV)).getText().toString());

        SearchView search = (SearchView) screen.getToolbar().getMenu().findItem(R.id.contact_list_menu__search).getActionView();
        search.setIconified(false);
        search.setQuery("bob", false);
        StandIn.waitFor("the search", 10000, () -> !StandIn.visibleTexts(screen).contains(carol[0].getString("email")));
        assertTrue(StandIn.visibleTexts(screen).contains(bob[0].getString("email")));
    }
}
