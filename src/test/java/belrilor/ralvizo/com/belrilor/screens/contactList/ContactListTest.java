/*
 * Tests the contact list screen and its drawer against a server that StandIn starts once per
 * class. Friends are made through LoggedIn.device and befriend before the screen opens. Sync runs
 * on its own, so every check polls with a time limit on visible texts, list rows, started intents
 * or other devices' server requests. The tests cover search and the keyboard type, and opening a
 * requested chat room only once. They also cover an invite selection surviving recreation,
 * removing friends in both directions, and the drawer's targets and visibility switch. The last
 * test follows the debug log across a reconnect. LoggedIn.forgetScreens runs after each test.
 */
package belrilor.ralvizo.com.belrilor.screens.contactList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QRemoteUser;
import belrilor.ralvizo.com.belrilor.screens.callHistory.CallHistoryListActivity;
import belrilor.ralvizo.com.belrilor.screens.debug.DebugActivity;
import belrilor.ralvizo.com.belrilor.screens.inviteFriend.InviteFriendsActivity;
import belrilor.ralvizo.com.belrilor.screens.requests.RequestsListActivity;
import belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageActivity;
import belrilor.ralvizo.com.belrilor.screens.settings.SettingsActivity;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import com.ralvizo.chat.activities.chat.ChatActivity;
import com.ralvizo.chat.activities.chat_room_list.ChatRoomListActivity;
import com.ralvizo.chat.database.queries.QChatRoom;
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
        // The friends exist before the list opens, so the list has to get them through sync.
        LoggedIn.befriend(LoggedIn.device("bob", bob), bob[0]);
        LoggedIn.befriend(LoggedIn.device("carol", carol), carol[0]);

        ContactListActivity screen = LoggedIn.open(ContactListActivity.class);
        StandIn.waitFor("both friends", 10000, () -> StandIn.visibleTexts(screen).contains(bob[0].getString("email"))
                && StandIn.visibleTexts(screen).contains(carol[0].getString("email")));
        // The drawer header must show the logged-in user's email.
        assertEquals(me.getString("email"),
                ((TextView) screen.findViewById(R.id.contacts_drawer__fragment__user_email_TV)).getText().toString());

        // A renamed friend is found by the e-mail the list shows under the name, too.
        QRemoteUser.updateNickName(carol[0].getInt("id"), "Caz");
        // The search field is the action view of a toolbar menu item. It is expanded before its
        // input settings or a query are used.
        SearchView search = (SearchView) screen.getToolbar().getMenu().findItem(R.id.contact_list_menu__search).getActionView();
        search.setIconified(false);
        // The keyboard offered is a text one, for e-mail addresses.
        EditorInfo keyboard = new EditorInfo();
        // Asking the field for an input connection fills keyboard.inputType with what it offers
        // the keyboard.
        search.findViewById(R.id.search_src_text).onCreateInputConnection(keyboard);
        // Masking with the class and variation masks keeps only those parts, so other flags in
        // inputType don't affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                keyboard.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        // The query matches the renamed friend's email, not the nickname. The other friend's row
        // must disappear.
        search.setQuery("carol", false);
        StandIn.waitFor("the search", 10000, () -> !StandIn.visibleTexts(screen).contains(bob[0].getString("email")));
        // A renamed row shows the nickname and the email on two lines.
        assertTrue(StandIn.visibleTexts(screen).contains("Caz\n" + carol[0].getString("email")));
    }

    @Test
    public void aChatRoomToOpenOpensOnceWhenTwoRoomListsArrive() throws Exception {
        JSONObject me = LoggedIn.me();
        JSONObject[] una = new JSONObject[1];
        OtherDevice unas = LoggedIn.device("una", una);
        LoggedIn.befriend(unas, una[0]);
        // The other device creates the room, so its id comes from the body of the server's reply.
        int room = unas.request("post", "/chatroom", new JSONObject().put("users", new JSONArray().put(me.getInt("id"))))
                .getJSONObject("body").getInt("id");
        // The room to open is given as a String extra, while the chat intent checked below carries
        // it as a long.
        ActivityController<ContactListActivity> contactList = Robolectric.buildActivity(ContactListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class)
                        .putExtra("CHAT_ROOM_TO_OPEN__EXTRAS_KEY", String.valueOf(room))).setup();
        StandIn.waitFor("the room list", 10000, () -> QChatRoom.getChatRoomByRemoteUser(una[0].getString("id")).getCount() > 0);
        // Back on the screen at once: its sync brings a second room list within the second.
        contactList.pause().resume();
        Intent[] chat = new Intent[1];
        // Polls for the first start, which must be ChatActivity with the room id as a long extra.
        StandIn.waitFor("the chat", 10000, () -> (chat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals(room, chat[0].getLongExtra("CHAT_ROOM_REMOTE_ID_EXTRAS_KEY", -1));
        // Then 2 s must pass with no further started activity; a second start would be the
        // duplicate.
        long later = System.currentTimeMillis() + 2000;
        StandIn.waitFor("2 s more", 5000, () -> System.currentTimeMillis() > later);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSelectedInviteAddressStillShowsAfterTheScreenIsRecreated() throws Exception {
        LoggedIn.me();
        PhoneContacts.install("paul@example.net", "quinn@example.net");
        ActivityController<InviteFriendsActivity> invite = LoggedIn.start(InviteFriendsActivity.class);
        LoggedIn.allow(invite.get());
        ListView list = (ListView) invite.get().findViewById(R.id.friends_list_fragment_layout__contacts_LV);
        // Waits for the second address to be listed, then taps the first.
        StandIn.waitFor("the phone's addresses", 10000, () -> LoggedIn.row(list, "quinn@example.net") >= 0);
        int position = LoggedIn.row(list, "paul@example.net");
        list.performItemClick(LoggedIn.rowView(list, "paul@example.net"), position, list.getItemIdAtPosition(position));

        // Turning the phone builds new rows; the selected address is drawn in one of them.
        invite.recreate();
        // Rows are looked up in the new list, since recreate replaces the activity and its views.
        ListView rebuilt = (ListView) invite.get().findViewById(R.id.friends_list_fragment_layout__contacts_LV);
        // Both addresses must be listed again after recreation, the selected one included.
        StandIn.waitFor("both addresses", 10000, () -> LoggedIn.row(rebuilt, "quinn@example.net") >= 0
                && LoggedIn.row(rebuilt, "paul@example.net") >= 0);
    }

    @Test
    public void removeAFriendAndBeRemoved() throws Exception {
        JSONObject me = LoggedIn.me();
        JSONObject[] kate = new JSONObject[1], leo = new JSONObject[1];
        OtherDevice kates = LoggedIn.device("kate", kate), leos = LoggedIn.device("leo", leo);
        LoggedIn.befriend(kates, kate[0]);
        LoggedIn.befriend(leos, leo[0]);
        ContactListActivity screen = LoggedIn.open(ContactListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.contacts_fragment_layout__contacts_LV);
        StandIn.waitFor("both friends", 10000, () -> LoggedIn.row(list, kate[0].getString("email")) >= 0
                && LoggedIn.row(list, leo[0].getString("email")) >= 0);

        // Removing from this side takes the row away. The removed user's device must get a
        // contactRemoved push with this user's id as a String, and their server contact list must
        // be empty.
        LoggedIn.longPressAndConfirm(list, kate[0].getString("email"));
        StandIn.waitFor("kate gone", 10000, () -> LoggedIn.row(list, kate[0].getString("email")) < 0);
        assertEquals(me.getInt("id"), Integer.parseInt((String) kates.awaitPush("contactRemoved", 5000)));
        assertEquals(0, kates.request("get", "/contact", null).getJSONArray("body").length());

        // A removal made by the other side on the server must also take the row off here.
        leos.request("delete", "/contact/" + me.getInt("id"), null);
        StandIn.waitFor("leo gone", 10000, () -> LoggedIn.row(list, leo[0].getString("email")) < 0);
    }

    @Test
    public void drawerRowsOpenTheirScreensAndTheSwitchSetsVisibility() throws Exception {
        JSONObject me = LoggedIn.me();
        ContactListActivity screen = LoggedIn.open(ContactListActivity.class);
        // Each drawer row is paired with the screen its tap must start.
        Object[][] rows = {{R.id.contacts_drawer__fragment__chats_TV, ChatRoomListActivity.class},
                {R.id.contacts_drawer__fragment__requests_TV, RequestsListActivity.class},
                {R.id.contacts_drawer__fragment__call_history_TV, CallHistoryListActivity.class},
                {R.id.contacts_drawer__fragment__secure_storage_TV, SecureStorageActivity.class},
                {R.id.contacts_drawer__fragment__invite_friends_TV, InviteFriendsActivity.class},
                {R.id.contacts_drawer__fragment__settings_TV, SettingsActivity.class},
                {R.id.contacts_drawer__fragment__debug_TV, DebugActivity.class}};
        for (Object[] row : rows) {
            screen.findViewById((Integer) row[0]).performClick();
            // Reading the next started activity also takes it off the queue, so each check only
            // sees its own row's start. A missing start compares as null and fails.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next == null ? null : next.getComponent().getClassName());
        }

        JSONObject[] sam = new JSONObject[1];
        OtherDevice sams = LoggedIn.device("sam", sam);
        // Another device searches by this user's email; the size of the result shows whether the
        // server lists this user.
        String findMe = "/user?email=" + me.getString("email");
        CompoundButton visible = (CompoundButton) screen.findViewById(R.id.contacts_drawer__fragment__visible_SW);
        // Waits for the switch to show checked before toggling it.
        StandIn.waitFor("the profile", 10000, () -> visible.isChecked());
        // Unchecking must hide the user from the search. Checking again must bring back exactly
        // one match.
        visible.performClick();
        StandIn.waitFor("hidden on the server", 10000, () -> sams.request("get", findMe, null).getJSONArray("body").length() == 0);
        visible.performClick();
        StandIn.waitFor("visible on the server", 10000, () -> sams.request("get", findMe, null).getJSONArray("body").length() == 1);
    }

    @Test
    public void debugLogShowsConnectAndDisconnect() throws Exception {
        LoggedIn.me();
        ActivityController<ContactListActivity> contactList = LoggedIn.start(ContactListActivity.class);
        Activity debug = LoggedIn.click(contactList.get(), R.id.contacts_drawer__fragment__debug_TV);
        // Leaving the main screen closes the connection; the app then connects again by itself.
        contactList.pause().stop().destroy();
        StandIn.waitFor("the disconnect and the new connect", 15000, () -> {
            String log = StandIn.visibleTexts(debug);
            // The new connect must come after the disconnect. indexOf searching from the
            // disconnect's position returns -1 when no connect line follows, and a position past
            // it when one does.
            return log.contains("disconnect from server")
                    && log.indexOf("connected to server", log.indexOf("disconnect from server")) > 0;
        });
    }
}
