/*
 * Tests the contact detail screen with activities built through ActivityController, so the test
 * decides which screen is paused, stopped or resumed. openDetail taps a friend's row in the
 * contact list and builds the detail activity from the intent that tap started. It then sends the
 * list to the background and waits until the name field shows the row text. One test renames the
 * contact, sets a picture through a pick result, and opens the chat and then the call, checking
 * their extras against the server's room. The other checks that a room created by another user
 * syncs without starting any screen. It also checks that a dropped connection shows a warning item
 * and dialog.
 */
package belrilor.ralvizo.com.belrilor.screens.contactDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.activeCall.ActiveCallActivity;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.contactList.LoggedIn;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import belrilor.ralvizo.com.belrilor.testing.StandIn;
import com.ralvizo.chat.activities.chat.ChatActivity;
import com.ralvizo.chat.database.queries.QChatRoom;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopScreens() throws Exception {
        LoggedIn.forgetScreens();
    }

    /** Taps the contact's row; the list goes to the background while the detail shows. */
    private static ActivityController<ContactDetailActivity> openDetail(ActivityController<ContactListActivity> contactList,
                                                                        String text) throws Exception {
        ListView list = (ListView) contactList.get().findViewById(R.id.contacts_fragment_layout__contacts_LV);
        // Waits up to 10 s for the row, then reads its position, which only exists once the row
        // does.
        StandIn.waitFor(text, 10000, () -> LoggedIn.row(list, text) >= 0);
        int position = LoggedIn.row(list, text);
        list.performItemClick(LoggedIn.rowView(list, text), position, list.getItemIdAtPosition(position));
        // started() takes the intent the tap queued, so the detail activity is built from exactly
        // what the list sent.
        ActivityController<ContactDetailActivity> detail = Robolectric.buildActivity(ContactDetailActivity.class,
                started(ContactDetailActivity.class)).setup();
        // The list is paused and stopped only after the detail is set up, as when it leaves the
        // screen.
        contactList.pause().stop();
        // contentEquals compares the editable text by characters; the name field must hold the
        // tapped row's text.
        StandIn.waitFor("the contact", 5000, () -> text.contentEquals(
                ((EditText) detail.get().findViewById(R.id.contact_detail_fragment__contact_name_ET)).getText()));
        return detail;
    }

    private static Intent started(Class<? extends Activity> screen) throws Exception {
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent, because getNextStartedActivity also
        // removes it from the queue.
        StandIn.waitFor(screen.getSimpleName(), 10000, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails if a different screen was started first.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void renamePhotoChatAndCall() throws Exception {
        LoggedIn.me();
        JSONObject[] mia = new JSONObject[1];
        OtherDevice mias = LoggedIn.device("mia", mia);
        LoggedIn.befriend(mias, mia[0]);
        ActivityController<ContactListActivity> contactList = LoggedIn.start(ContactListActivity.class);
        ActivityController<ContactDetailActivity> detail = openDetail(contactList, mia[0].getString("email"));

        detail.get().findViewById(R.id.contact_detail_fragment__edit_contact_name_IV).performClick();
        ((EditText) detail.get().findViewById(R.id.contact_detail_fragment__contact_name_ET)).setText("Mia M");

        // A 40x30 PNG written to the cache dir is handed back as the picked photo; its width of 40
        // is what the image view must show.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        detail.get().findViewById(R.id.contact_detail_fragment__contact_image_IV).performClick();
        // The image tap must start an activity for result with ACTION_PICK.
        Intent pick = shadowOf(detail.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Empties the started-activity queue so started() below finds the chat screen and not the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Delivers the file URI as the picker's RESULT_OK data.
        shadowOf(detail.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView image = (ImageView) detail.get().findViewById(R.id.contact_detail_fragment__contact_image_IV);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        detail.get().findViewById(R.id.contact_detail_fragment__start_chat_RL).performClick();
        Intent chat = started(ChatActivity.class);
        // The other device's first chat room supplies the id that the chat and call extras must
        // carry.
        JSONObject room = mias.request("get", "/chatroom", null).getJSONArray("body").getJSONObject(0);
        assertEquals(room.getInt("id"), chat.getLongExtra("CHAT_ROOM_REMOTE_ID_EXTRAS_KEY", -1));
        // Opening the chat finishes the detail screen. Its controller is run through to destroy,
        // and the list is brought back to the front.
        assertTrue(detail.get().isFinishing());
        detail.pause().stop().destroy();
        contactList.restart().resume();

        // Reopened by the new nickname, which the list now shows for that friend.
        detail = openDetail(contactList, "Mia M");
        detail.get().findViewById(R.id.contact_detail_fragment__start_call_RL).performClick();
        Intent call = started(ActiveCallActivity.class);
        // The call screen gets the same room id, and the friend's user id, as int extras.
        assertEquals(room.getInt("id"), call.getIntExtra("CHAT_ROOM_REMOTE_ID_EXTRAS_KEY", -1));
        assertEquals(mia[0].getInt("id"), call.getIntExtra("REMOTE_USER_REMOTE_ID_EXTRAS_KEY", -1));
    }

    @Test
    public void unaskedRoomSyncsAndTheConnectionWarning() throws Exception {
        JSONObject me = LoggedIn.me();
        JSONObject[] nina = new JSONObject[1], otto = new JSONObject[1];
        OtherDevice ninas = LoggedIn.device("nina", nina), ottos = LoggedIn.device("otto", otto);
        LoggedIn.befriend(ninas, nina[0]);
        LoggedIn.befriend(ottos, otto[0]);
        ActivityController<ContactListActivity> contactList = LoggedIn.start(ContactListActivity.class);
        ContactDetailActivity detail = openDetail(contactList, nina[0].getString("email")).get();

        // Otto opens a chat with us: the app syncs its rooms while Nina's detail shows.
        ottos.request("post", "/chatroom", new JSONObject().put("users", new JSONArray().put(me.getInt("id"))));
        // Polls until the room the other user created is stored locally.
        StandIn.waitFor("otto's room here", 10000, () -> QChatRoom.getChatRoomByRemoteUser(otto[0].getString("id")).getCount() > 0);
        // Then lets 3 s more pass, so any late reaction to the sync would already have happened.
        long settled = System.currentTimeMillis() + 3000;
        StandIn.waitFor("3 s more", 5000, () -> System.currentTimeMillis() > settled);
        // No screen may start for a room the user did not open, and the shown friend must have no
        // room on the server.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, ninas.request("get", "/chatroom", null).getJSONArray("body").length());

        // The connection drops: tapping the warning explains it and reconnects.
        EventBus.getDefault().post(new DisconnectSocketObject());
        // The drop is signalled by posting DisconnectSocketObject on the default EventBus. The
        // toolbar's connect-alert item must then become visible.
        StandIn.waitFor("the warning", 5000, () -> detail.getToolbar().getMenu().findItem(R.id.contact_detail_menu__connect_alert).isVisible());
        // A call tried now stops at the connection dialog; the call button stays usable.
        detail.findViewById(R.id.contact_detail_fragment__start_call_RL).performClick();
        // The call button must still be enabled after the attempt the connection stopped.
        assertTrue(detail.findViewById(R.id.contact_detail_fragment__start_call_RL).isEnabled());
        // Choosing the warning item must open a dialog titled with the connection-error header.
        LoggedIn.menu(detail, R.id.contact_detail_menu__connect_alert);
        assertEquals(detail.getString(R.string.common__connection_error_message_header),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
