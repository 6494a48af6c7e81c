/*
 * Walks the room list through a room's life. A room with Bob's message shows under his email, and
 * tapping it opens ChatActivity with the text. A long press and confirm deletes it, which sends
 * Bob a chatroomDestroy push. A new room is then created, its users are checked through the chat
 * store queries, and a deletion Bob makes on the server empties the list again.
 */
package com.ralvizo.chat.activities.chat_room_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;

import com.ralvizo.chat.R;
import com.ralvizo.chat.activities.chat.ChatActivity;
import com.ralvizo.chat.database.queries.QChatRoom;
import com.ralvizo.chat.database.queries.QChatRoomUser;
import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.chat.database.tables.TChatUser;
import com.ralvizo.chat.testing.ChatWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomListTest {

    @Test
    public void listsRoomsOpensAndDeletesThem() throws Exception {
        ChatWorld world = new ChatWorld().online();
        world.bobSends("Hello Ann");
        ChatRoomListActivity list = world.openRoomList();
        ListView rooms = list.findViewById(R.id.chat_room_list__activity__rooms_LV);
        StandIn.waitFor("the room, named after Bob, with its last message", 10000,
                () -> StandIn.visibleTexts(list).contains("Hello Ann") && StandIn.visibleTexts(list).contains(world.bobEmail));

        // performItemClick gets the row view, its position and the adapter's id, as a real tap
        // passes them.
        rooms.performItemClick(rooms.getChildAt(0), 0, rooms.getAdapter().getItemId(0));
        Activity chat = StandIn.launchNext();
        assertEquals(ChatActivity.class, chat.getClass());
        StandIn.waitFor("the room's texts", 10000, () -> StandIn.visibleTexts(chat).contains("Hello Ann"));

        // Calls the long-click listener directly. It opens the confirm dialog whose positive
        // button deletes the room.
        rooms.getOnItemLongClickListener().onItemLongClick(rooms, rooms.getChildAt(0), 0, rooms.getAdapter().getItemId(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The destroy push carries a bare value, which bobGets wraps under "value". It must equal
        // the deleted room's id.
        assertEquals(String.valueOf(world.roomId), world.bobGets("chatroomDestroy", m -> true).get("value"));
        StandIn.waitFor("the deleted room to leave the list", 10000, () -> rooms.getCount() == 0);

        world.createRoom();
        StandIn.waitFor("the new room", 10000, () -> rooms.getCount() == 1);
        // The room's users as the chat store keeps them: Bob's nickname reads back, and he alone leaves the room.
        QChatUser.updateNickName(world.bobId, "Bobby");
        // Both cursors are read without moving them, which relies on the queries handing them over
        // on their first row.
        try (Cursor bob = QChatUser.getChatUserByChatUserRemoteId(world.bobId);
             Cursor users = QChatRoomUser.getAllChatRoomUsersForChatRoom(world.roomId).loadInBackground()) {
            assertEquals("Bobby", bob.getString(bob.getColumnIndexOrThrow(TChatUser.CHAT_USER__NICK_NAME)));
            assertEquals("Bobby", users.getString(users.getColumnIndexOrThrow(TChatUser.CHAT_USER__NICK_NAME)));
        }
        QChatRoomUser.deleteChatRoomUser((long) world.bobId, world.roomId);
        // Once Bob has left, the room has no chat user name, so the lookup returns null.
        assertNull(QChatUser.getChatUserNameForChatRoom((int) world.roomId));
        // Ann's own remote id still finds exactly one room after Bob has left it.
        try (Cursor annsRoom = QChatRoom.getChatRoomByRemoteUser(String.valueOf(world.annId))) {
            assertEquals(1, annsRoom.getCount());
        }
        // Bob deletes the room through his own HTTP request, so the app learns of it only from the
        // server.
        world.bob.request("delete", "/chatroom/" + world.roomId, null);
        StandIn.waitFor("the room Bob deleted to leave the list", 10000, () -> rooms.getCount() == 0);
    }
}
