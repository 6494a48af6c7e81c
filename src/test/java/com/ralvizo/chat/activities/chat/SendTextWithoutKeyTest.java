package com.ralvizo.chat.activities.chat;

import static org.junit.Assert.assertEquals;

import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.testing.ChatWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendTextWithoutKeyTest {

    /** With no key to encrypt with, the text goes as it is, and must not claim to be encrypted. */
    @Test
    public void textToAMemberWithoutKeyIsSentAsPlainText() throws Exception {
        ChatWorld world = new ChatWorld(false).online();
        ChatActivity chat = world.openRoom();

        ChatWorld.annSends(chat, "Hi Bob");

        JSONObject message = world.bobGets("chatroomMessage", m -> true);
        assertEquals("Hi Bob", message.getString("text"));
        assertEquals(MessageType.GENERAL.getMessageType(), message.getInt("type"));
    }
}
