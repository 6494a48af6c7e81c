/*
 * Gives Bob no published public key, has Ann send a text, and checks both ends. The app's only row
 * in the room must end in the ERROR state, and the server must hold no message for the room.
 */
package com.ralvizo.chat.activities.chat;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ralvizo.chat.chat_data.MessageState;
import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.object.ChatMessage;
import com.ralvizo.chat.testing.ChatWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SendTextWithoutKeyTest {

    /** With no key to encrypt with, the text is not sent in the clear: its row shows that sending failed. */
    @Test
    public void textToAMemberWithoutKeyIsNotSentInTheClear() throws Exception {
        // Passing false skips posting Bob's public key to his profile, so the app finds no key to
        // encrypt with.
        ChatWorld world = new ChatWorld(false).online();
        ChatActivity chat = world.openRoom();

        ChatWorld.annSends(chat, "Hi Bob");

        StandIn.waitFor("the text's row to fail", 5000, () -> {
            try (Cursor rows = world.app.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM,
                    null, null, new String[]{String.valueOf(world.roomId)}, null)) {
                // The provider hands its cursor over on its first row.
                return rows.getCount() == 1 && new ChatMessage(rows).getState() == MessageState.ERROR.ordinal();
            }
        });
        // Bob asks the server for the room's messages himself. An empty body array shows that
        // nothing reached the server, encrypted or not.
        assertEquals(0, world.bob.request("get", "/chatroom/" + world.roomId + "/message", null).getJSONArray("body").length());
    }
}
