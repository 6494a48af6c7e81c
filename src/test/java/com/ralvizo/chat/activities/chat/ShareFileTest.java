/*
 * Drives a file shared into the app from outside. A PNG in the cache dir is handed to the contact
 * list, and the share dialog's contact action opens the room list. The room is tapped and the file
 * is sent with a description. Bob's push is then checked for the description and for a file name
 * his private key recovers. No further started screen may be queued afterwards.
 */
package com.ralvizo.chat.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.MimeTypeMap;

import com.ralvizo.chat.activities.chat_room_list.ChatRoomListActivity;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.testing.ChatWorld;
import com.ralvizo.shared.crypto.RalviZoCoding;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareFileTest {

    @Test
    public void fileSharedIntoTheAppIsSentToTheChosenRoomOnce() throws Exception {
        ChatWorld world = new ChatWorld().online();
        // Maps the png extension to image/png in Robolectric's MIME map, so the shared file
        // resolves to an image type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File shared = new File(world.app.getCacheDir(), "shared.png");
        // ImageIO writes a blank 32 by 32 RGB picture, so the file is a real decodable PNG.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", shared);

        world.openContacts(shared.getAbsolutePath());
        StandIn.waitFor("the share dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.contacts__file_share_action_dialog_fragment__share_to_contact_LL) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.contacts__file_share_action_dialog_fragment__share_to_contact_LL).performClick();
        world.tapRoom((ChatRoomListActivity) StandIn.waitForNext(10000));
        world.describeAndSend("Shared with you");

        // The file message's text field is itself a JSON string, so it is parsed a second time.
        JSONObject file = new JSONObject(world.bobGets("chatroomMessage",
                m -> m.optInt("type") == MessageType.FILE_TRANSFER.getMessageType()).getString("text"));
        assertEquals("Shared with you", file.getString("description"));
        // The file name travels in coded form and is read back with Bob's private key.
        assertEquals("shared.png", RalviZoCoding.getFileNameAndKey(file.getString("fileName"), world.bobKeys.getPrivateKey()).getFileName());
        // After the send no started activity is left in the queue, so the share led to nothing
        // further.
        assertNull(shadowOf(world.app).getNextStartedActivity());
    }
}
