package com.ralvizo.chat.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvizo.chat.R;
import com.ralvizo.chat.chat_data.MessageState;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.object.ChatMessage;
import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.testing.ChatWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {

    @Test
    public void bobsReceiptMarksOnlyThatMessageSeenAndReadingSendsOurs() throws Exception {
        ChatWorld world = new ChatWorld().online();
        ChatActivity chat = world.openRoom();
        // Ten texts, so that one server id holds another's digits (1 and 10).
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            ChatWorld.annSends(chat, "Text " + i);
            ids.add(world.bobGets("chatroomMessage", m -> true).getString("id"));
        }
        StandIn.waitFor("the echoes", 10000, () -> state(ids.get(9)) != null);

        bobHasSeen(world, ids.get(0));
        StandIn.waitFor("the first text seen", 10000, () -> Integer.valueOf(MessageState.SEEN.ordinal()).equals(state(ids.get(0))));
        assertEquals(MessageState.SENT_SUCCESSFULLY.ordinal(), (int) state(ids.get(9)));
        bobHasSeen(world, ids.get(9));
        StandIn.waitFor("the seen tick on the last text", 10000, () -> Integer.valueOf(R.drawable.ic_seen).equals(icon(chat, "Text 10")));

        JSONObject text = world.bobSends("Did you read this?");
        JSONObject receipt = world.bobGets("chatroomMessage", m -> m.optInt("user") == world.annId
                && m.optInt("type") == MessageType.LAST_SEEN.getMessageType());
        assertEquals(text.getString("id"), new JSONObject(receipt.getString("text")).getString("idLastSeenMessage"));
    }

    private static void bobHasSeen(ChatWorld world, String id) throws Exception {
        world.bob.request("post", "/chatroom/" + world.roomId + "/message", new JSONObject().put("uuid", "00000002-bob")
                .put("type", MessageType.LAST_SEEN.getMessageType())
                .put("text", new JSONObject().put("idLastSeenMessage", id).put("timestamp", "2024-01-01T10:00:00+00:00").toString()));
    }

    private static Integer state(String remoteId) {
        try (Cursor row = QChatMessage.getChatMessageForMessageRemoteId(remoteId)) {
            return row.moveToFirst() ? new ChatMessage(row).getState() : null;
        }
    }

    private static Integer icon(ChatActivity chat, String text) {
        ListView list = chat.findViewById(R.id.chat_fragment__list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView shown = row.findViewById(R.id.list_item__chat__local_message_text);
            if (shown.isShown() && text.contentEquals(shown.getText())) {
                ImageView icon = row.findViewById(R.id.list_item__chat__local_message_state_icon);
                return shadowOf(icon.getDrawable()).getCreatedFromResId();
            }
        }
        return null;
    }
}
