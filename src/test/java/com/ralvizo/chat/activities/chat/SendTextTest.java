/*
 * Checks the whole path of a text Ann sends in the open room. It must show on her screen, then
 * reach Bob's device as an encrypted chatroomMessage that only his private key opens. Finally the
 * server's echo must give the stored row the message's server id.
 */
package com.ralvizo.chat.activities.chat;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.testing.ChatWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SendTextTest {

    @Test
    public void textIsShownSentEncryptedForBobAndMarkedSentByTheEcho() throws Exception {
        ChatWorld world = new ChatWorld().online();
        ChatActivity chat = world.openRoom();

        ChatWorld.annSends(chat, "Hi Bob");
        StandIn.waitFor("the text on screen", 5000, () -> StandIn.visibleTexts(chat).contains("Hi Bob"));

        // The predicate accepts any chatroomMessage push, because only one text has been sent in
        // this room.
        JSONObject message = world.bobGets("chatroomMessage", m -> true);
        assertEquals(MessageType.GENERAL_ENCRYPTED.getMessageType(), message.getInt("type"));
        assertEquals("Hi Bob", world.crypto.decryptTextMessageRalviZo(message.getString("text"), world.bobKeys.getPrivateKey(), world.app));
        StandIn.waitFor("the echo to give the row its server id", 5000, () -> {
            // A count of exactly 1 for the server id means the echo was matched to the stored row,
            // with none missing and none doubled.
            try (Cursor row = QChatMessage.getChatMessageForMessageRemoteId(message.getString("id"))) {
                return row.getCount() == 1;
            }
        });
    }
}
