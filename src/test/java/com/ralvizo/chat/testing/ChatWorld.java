/*
 * Sets up a two-user chat for the Robolectric tests. The constructor signs up both accounts on the
 * server and stores Ann as the app's logged-in user. online() or earlierSession() then makes the
 * two contacts and creates their room, and the open, send and receive helpers drive the app's
 * screens and Bob's client. roomId and chat are filled in along the way, so the room helpers need
 * online() or earlierSession() first, and describeAndSend needs a room opened by tapRoom.
 */
package com.ralvizo.chat.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvizo.chat.R;
import com.ralvizo.chat.activities.chat.ChatActivity;
import com.ralvizo.chat.activities.chat.FileMessageDescriptionActivity;
import com.ralvizo.chat.activities.chat_room_list.ChatRoomListActivity;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.chat.database.tables.TChatMessage;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.Keys;
import com.ralvizo.shared.helpers.DeviceHelper;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.CreateChatRoomRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.AddContactRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.GetNewMessagesForChatRoomResponse;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import belrilor.ralvizo.com.belrilor.testing.StandIn;
import de.greenrobot.event.EventBus;

/**
 * The chat tests' world: the app's logged-in user Ann with RSA keys (stored as the app stores them
 * after login and key generation), her friend Bob on another device (a plain socket.io client with
 * his own key pair), and the room between them, created by the request the app sends.
 */
public final class ChatWorld {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One KeyProvider serves both sides: tests decrypt Bob's pushes with it and encrypt Bob's
     * texts for Ann.
     */
    public final KeyProvider crypto = new KeyProvider();
    /** Bob's device for the crypto classes: its own preferences, so its own AES key. */
    public final Context bobDevice = new ContextWrapper(app) {
        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            // Every preferences file name gets a bob- prefix, so Bob's stored values never share a
            // file with the app's.
            return super.getSharedPreferences("bob-" + name, mode);
        }
    };
    public final OtherDevice bob;
    public final Keys bobKeys;
    public final int annId;
    public final int bobId;
    public final String deviceUUID;
    public final String bobEmail;
    public final String annEmail;
    /**
     * Stays 0 until createRoom or earlierSession sets it.
     */
    public long roomId;
    /** The room's screen, once open. */
    public ActivityController<ChatActivity> chat;
    /** What the app posts on its EventBus (login answers, stored message syncs). */
    public final Events events = new Events();

    /**
     * EventBus delivers each post to the onEvent method whose parameter type matches, once
     * registered. The copy-on-write list lets the test thread read it while events are added.
     */
    public static class Events {
        public final List<Object> posted = new CopyOnWriteArrayList<>();

        public void onEvent(LoginResponse response) {
            posted.add(response);
        }

        public void onEvent(GetNewMessagesForChatRoomResponse response) {
            posted.add(response);
        }
    }

    /** Ann and Bob exist on the server with keys; the app holds Ann's account but is not connected yet. */
    public ChatWorld() throws Exception {
        this(true);
    }

    /** Bob without keys: his account has published no public key. */
    public ChatWorld(boolean bobHasKeys) throws Exception {
        StandIn.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        deviceUUID = DeviceHelper.getDeviceUUID(app);
        // The nanoTime stamp makes both emails differ on every run, so sign-ups on a reused server
        // do not collide.
        long n = System.nanoTime();

        OtherDevice annFirstDevice = new OtherDevice();
        annEmail = "ann" + n + "@example.com";
        JSONObject ann = annFirstDevice.signUp(annEmail, "secret1");
        // Ann signs up from a client of her own, which is closed at once. The app holds her
        // session through storeLoggedInUser alone.
        annFirstDevice.close();
        annId = ann.getInt("id");
        Keys annKeys = StandIn.storeLoggedInUser(ann, "secret1");
        // Ann's keys also go onto her chat user row in the chat store.
        QChatUser.updateChatUserKeys(annId, annKeys.getPrivateKey(), annKeys.getPublicKey());

        bob = new OtherDevice();
        bobEmail = "bob" + n + "@example.com";
        bobId = bob.signUp(bobEmail, "secret2").getInt("id");
        // Bob's key pair is always generated so tests can decrypt with it, even when it is never
        // published.
        bobKeys = crypto.generateKeys();
        if (bobHasKeys) {
            bob.request("post", "/user/profile", new JSONObject().put("publicKey", bobKeys.getPublicKey()));
        }
        // Registers before online() connects, so the login answer cannot be posted unseen.
        EventBus.getDefault().register(events);
    }

    /**
     * What Ann's account did in an earlier session, while this app is offline: it published her
     * key, asked Bob to be her contact (Bob accepted) and asked for the room with Bob, with the
     * requests the app sends.
     */
    public ChatWorld earlierSession() throws Exception {
        // A fresh client logs in as Ann, so none of this passes through the app's own socket.
        OtherDevice earlier = new OtherDevice();
        earlier.request("post", "/user/login", new JSONObject().put("email", annEmail).put("password", "secret1"));
        earlier.request("post", "/user/profile", new JSONObject().put("publicKey", QLocalUser.getLocalUser().getLocalUserPublicKey()));
        earlier.request("post", "/contact", new JSONObject().put("user", bobId));
        bob.request("post", "/contact", new JSONObject().put("user", annId));
        // The room id is read from the server's reply body.
        roomId = earlier.request("post", "/chatroom", new JSONObject().put("users", new JSONArray().put(annId).put(bobId))
                .put("uuid", deviceUUID)).getJSONObject("body").getLong("id");
        earlier.close();
        return this;
    }

    /**
     * The app connects and logs in by itself; Ann asks Bob to be her contact, Bob accepts, and the
     * app asks for the room with Bob, as the contact detail screen does.
     */
    public ChatWorld online() throws Exception {
        SocketAndHTTPCommunicationManager.get().connect();
        // Any first posted event ends this wait, whichever of the two kinds it is.
        StandIn.waitFor("the app's login", 15000, () -> !events.posted.isEmpty());
        emit(new AddContactRequest(bobId), new BaseAck(ApiMethod.ADD_CONTACT));
        // Bob waits for the contact request push before accepting, so his accept answers an
        // existing request.
        bob.awaitPush("contactRequest", 10000);
        bob.request("post", "/contact", new JSONObject().put("user", annId));
        // The acceptance has reached the app once exactly one chat user row exists for Bob.
        StandIn.waitFor("Bob as a chat user", 10000, () -> chatUserCount(bobId) == 1);
        createRoom();
        return this;
    }

    /** The request the contact detail screen sends when there is no room with Bob yet. */
    public void createRoom() throws Exception {
        // The ack is not read. The room id comes from Bob's chatroomUser push instead.
        emit(new CreateChatRoomRequest(new ArrayList<>(Arrays.asList(annId, bobId)), null, deviceUUID),
                new BaseAck(ApiMethod.CREATE_NEW_CHAT_ROOM));
        roomId = ((JSONObject) bob.awaitPush("chatroomUser", 10000)).getLong("chatroom");
        // The room counts as ready once the app stores a chat user name for it.
        StandIn.waitFor("the room", 10000, () -> QChatUser.getChatUserNameForChatRoom((int) roomId) != null);
    }

    private static void emit(RequestObject request, BaseAck ack) {
        SocketAndHTTPCommunicationManager.get().emit(new SocketObject<>(request), request.getMethod(), ack);
    }

    private static int chatUserCount(int id) {
        try (Cursor c = QChatUser.getChatUserByChatUserRemoteId(id)) {
            return c.getCount();
        }
    }

    /** The contact list, as the app shows it after the PIN (with a shared file's path, or null). */
    public ContactListActivity openContacts(String sharedFile) {
        // The shared file's path goes in under FILE_PATH__EXTRAS_KEY; openRoomList passes null.
        // setup runs the screen through create, start and resume.
        return Robolectric.buildActivity(ContactListActivity.class, new Intent(app, ContactListActivity.class)
                .putExtra("FILE_PATH__EXTRAS_KEY", sharedFile)).setup().get();
    }

    /** The room list, opened from the contact list's drawer. */
    public ChatRoomListActivity openRoomList() throws Exception {
        // The drawer's chats entry starts the room list, which waitForNext then returns.
        openContacts(null).findViewById(belrilor.ralvizo.com.belrilor.R.id.contacts_drawer__fragment__chats_TV).performClick();
        return (ChatRoomListActivity) StandIn.waitForNext(10000);
    }

    /** The room with Bob, tapped in the room list. */
    public ChatActivity openRoom() throws Exception {
        tapRoom(openRoomList());
        return chat.get();
    }

    /** Taps the only room of the list, once the contact list's sync has named it; the room's screen opens. */
    public void tapRoom(ChatRoomListActivity list) throws Exception {
        ListView rooms = list.findViewById(R.id.chat_room_list__activity__rooms_LV);
        // Needs both a single row and a stored room name, because the click below always takes
        // position 0.
        StandIn.waitFor("the room in the list", 10000,
                () -> rooms.getCount() == 1 && QChatUser.getChatUserNameForChatRoom((int) roomId) != null);
        rooms.performItemClick(rooms.getChildAt(0), 0, rooms.getAdapter().getItemId(0));
        // Keeps the controller so later steps can pause, restart and resume the room.
        chat = next(ChatActivity.class);
    }

    /** Like StandIn.waitForNext, keeping the screen's controller to drive its lifecycle. */
    public <T extends Activity> ActivityController<T> next(Class<T> type) throws Exception {
        // A one-element array lets the lambda hand out the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is built
        // only once.
        StandIn.waitFor("the next screen", 10000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** The list's position of the first message whose stored text holds that text. */
    public static int position(ListView list, String text) {
        // Scans in list order, so the first match wins. With rows "Hi" and "Hi Bob", the text "Hi"
        // gives 0.
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            if (row.getString(row.getColumnIndexOrThrow(TChatMessage.CHAT_MESSAGE__TEXT)).contains(text)) {
                return i;
            }
        }
        // A missing text fails the test instead of returning a position.
        throw new AssertionError("no message with " + text);
    }

    /** Ann types the text in the open room and taps send. */
    public static void annSends(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_fragment__bottom_panel__message_text)).setText(text);
        chat.findViewById(R.id.chat_fragment__bottom_panel__send_button).performClick();
    }

    /** Ann picks the file in the gallery from the room's attach dialog. */
    public static void pickFromGallery(ChatActivity chat, File file) {
        chat.findViewById(R.id.chat_fragment__bottom_panel__send_image_button).performClick();
        // Idling the main looper lets the attach dialog appear before its gallery entry is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat__select_attach_source_dialog_fragment__from_gallery_holder_LL).performClick();
        // The gallery intent is taken from the queue and answered with RESULT_OK and the file's
        // URI.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * The room's screen goes to the background under the description screen that opened; Ann
     * writes the description and sends; the room comes back with the result.
     */
    public void describeAndSend(String description) throws Exception {
        describeAndSend(description, true);
    }

    /** As above; without resuming, the main looper has not run since the room's screen had its result. */
    public void describeAndSend(String description, boolean resume) throws Exception {
        // Pauses and stops the room first, as happens when the description screen covers it.
        chat.pause().stop();
        FileMessageDescriptionActivity screen = next(FileMessageDescriptionActivity.class).get();
        ((EditText) screen.findViewById(R.id.file_message_activity__description__ET)).setText(description);
        // Performing the toolbar's send action is what sets the description screen's result.
        screen.getToolbar().getMenu().performIdentifierAction(R.id.action_send, 0);
        // The room restarts and starts before it gets the result, the same order the platform
        // uses.
        chat.restart().start();
        shadowOf(chat.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        if (resume) {
            chat.resume();
        }
    }

    /** The next push of that event to Bob that passes the check, waiting while the app's main looper runs. */
    public JSONObject bobGets(String event, Predicate<JSONObject> which) throws Exception {
        JSONObject[] got = new JSONObject[1];
        StandIn.waitFor(event + " to Bob", 10000, () -> {
            // Pushes are scanned in arrival order. One is taken only if remove succeeds, so no
            // push is handed out twice.
            for (Object[] push : bob.pushes) {
                // A push whose payload is not a JSONObject skips the predicate and matches on the
                // event name alone.
                if (push[0].equals(event) && (!(push[1] instanceof JSONObject) || which.test((JSONObject) push[1]))
                        && bob.pushes.remove(push)) {
                    // A bare payload is wrapped, so a room id 7 comes back as {"value":7}.
                    got[0] = push[1] instanceof JSONObject ? (JSONObject) push[1] : new JSONObject().put("value", push[1]);
                    return true;
                }
            }
            return false;
        });
        return got[0];
    }

    /** Bob's text to the room, encrypted with Ann's public key as the app does it. */
    public JSONObject bobSends(String text) throws Exception {
        // Uses the public key from the app's local user, so the app can decrypt with Ann's private
        // key.
        String annKey = QLocalUser.getLocalUser().getLocalUserPublicKey();
        // Returns the body object of the server's reply to the post.
        return bob.request("post", "/chatroom/" + roomId + "/message", new JSONObject()
                .put("uuid", "00000001-bob").put("type", MessageType.GENERAL_ENCRYPTED.getMessageType())
                .put("text", crypto.encryptTextMessageRalviZo(text, annKey, bobDevice))).getJSONObject("body");
    }
}
