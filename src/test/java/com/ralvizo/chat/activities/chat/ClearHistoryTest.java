package com.ralvizo.chat.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ralvizo.chat.R;
import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.testing.ChatWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ClearHistoryTest {

    @Test
    public void clearingTheHistoryRemovesTheRoomsMessagesHere() throws Exception {
        ChatWorld world = new ChatWorld().earlierSession();
        String oldNews = world.bobSends("Old news").getString("id");
        ChatActivity chat = world.openRoom();
        ChatWorld.annSends(chat, "Mine");
        StandIn.waitFor("both texts", 10000, () -> StandIn.visibleTexts(chat).contains("Old news")
                && StandIn.visibleTexts(chat).contains("Mine"));

        chat.getToolbar().getMenu().performIdentifierAction(R.id.action_clear, 0);

        assertTrue(chat.isFinishing());
        try (Cursor messages = world.app.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__GET_ALL_MESSAGES_FOR_CHAT_ROOM,
                null, null, new String[]{String.valueOf(world.roomId)}, null)) {
            assertEquals(0, messages.getCount());
        }

        // Bob's text came by the sync; the contact list's next sync does not store it again.
        world.events.posted.clear();
        world.openContacts(null);
        StandIn.waitFor("the message sync", 10000, () -> !world.events.posted.isEmpty());
        try (Cursor text = QChatMessage.getChatMessageForMessageRemoteId(oldNews)) {
            assertEquals(0, text.getCount());
        }
    }
}
