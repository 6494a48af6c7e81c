/*
 * Sends a text and then a photo in one room, and kills the server while the photo's row is still
 * SENDING and its upload is held back. Only the photo's row may turn to ERROR and show the short
 * sending-error text. The earlier text must stay SENT_SUCCESSFULLY. The state helper reads the
 * room's rows through the content provider and reports the first row of a given type.
 */
package com.ralvizo.chat.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.webkit.MimeTypeMap;

import com.ralvizo.chat.R;
import com.ralvizo.chat.chat_data.MessageState;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.object.ChatMessage;
import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.testing.ChatWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UploadErrorTest {

    /** The server goes away between the file's metadata and its upload: that file's row fails, no other. */
    @Test
    public void failedUploadMarksItsOwnRow() throws Exception {
        ChatWorld world = new ChatWorld().online();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        ChatActivity chat = world.openRoom();
        ChatWorld.annSends(chat, "First");
        // The text's push to Bob is taken first, so its id is known before the echo is awaited.
        String textId = world.bobGets("chatroomMessage", m -> true).getString("id");
        assertEquals("the text's id is the room's", String.valueOf(world.roomId), textId);
        // Waiting for the echo lets the text finish sending before the server is stopped.
        // Otherwise the text's row could fail along with the photo.
        StandIn.waitFor("the echo", 10000, () -> {
            try (Cursor row = QChatMessage.getChatMessageForMessageRemoteId(textId)) {
                return row.getCount() == 1;
            }
        });
        File photo = new File(world.app.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);

        ChatWorld.pickFromGallery(chat, photo);
        // Passing false leaves the room restarted but not resumed, which keeps the upload held.
        world.describeAndSend("Lost", false);
        // The upload waits for the main looper (the file's encryption reports there), which has not run.
        for (int i = 0; i < 200 && state(world, MessageType.FILE_TRANSFER) == null; i++) {
            // Polls at most 200 times at 50 ms, about 10 seconds, until a FILE_TRANSFER row
            // exists. A null state means the row is not stored yet.
            Thread.sleep(50);
        }
        assertEquals(Integer.valueOf(MessageState.SENDING.ordinal()), state(world, MessageType.FILE_TRANSFER));
        // Stops the server by destroying every child process of this JVM whose command line
        // mentions server.js.
        ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("server.js"))
                .forEach(ProcessHandle::destroy);
        // Resuming lets the main looper run, so the held upload now starts against a server that
        // is gone.
        world.chat.resume();

        StandIn.waitFor("the failed upload's row", 10000,
                () -> Integer.valueOf(MessageState.ERROR.ordinal()).equals(state(world, MessageType.FILE_TRANSFER))
                        && StandIn.visibleTexts(chat).contains(chat.getString(R.string.chat_activity__file_sending_error_short)));
        assertEquals(Integer.valueOf(MessageState.SENT_SUCCESSFULLY.ordinal()), state(world, MessageType.GENERAL));
    }

    /**
     * Returns the state of the first row of that type in list order, or null when the room has
     * none. An Integer is used so both cases fit.
     */
    private static Integer state(ChatWorld world, MessageType type) {
        try (Cursor rows = world.app.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM,
                null, null, new String[]{String.valueOf(world.roomId)}, null)) {
            // The provider hands its cursors over on their first row.
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
                ChatMessage message = new ChatMessage(rows);
                if (message.getType() == type.getMessageType()) {
                    return message.getState();
                }
            }
            return null;
        }
    }
}
