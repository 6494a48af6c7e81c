package com.ralvizo.chat.activities.chat;

import static org.junit.Assert.assertEquals;

import com.ralvizo.chat.testing.ChatWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTextTest {

    @Test
    public void textsFromBobAreDecryptedShownAndDeletedOnTheServer() throws Exception {
        ChatWorld world = new ChatWorld().earlierSession();
        world.bobSends("Sent while you were away");

        ChatActivity chat = world.openRoom();
        StandIn.waitFor("the text from the sync", 10000,
                () -> StandIn.visibleTexts(chat).contains("Sent while you were away"));
        assertEquals(1, StandIn.visibleTexts(chat).split("Sent while you were away", -1).length - 1);

        JSONObject live = world.bobSends("Hello now");
        StandIn.waitFor("the live text", 10000, () -> StandIn.visibleTexts(chat).contains("Hello now"));
        StandIn.waitFor("the live text deleted on the server", 10000, () -> !world.bob
                .request("get", "/chatroom/" + world.roomId + "/message", null).get("body").toString()
                .contains("\"id\":" + live.getInt("id") + ","));
    }
}
