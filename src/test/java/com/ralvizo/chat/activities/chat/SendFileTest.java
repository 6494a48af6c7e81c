package com.ralvizo.chat.activities.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvizo.chat.R;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.testing.ChatWorld;
import com.ralvizo.shared.crypto.RalviZoCoding;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import belrilor.ralvizo.com.belrilor.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SendFileTest {

    @Test
    public void photoFromTheGalleryAndAFileFromSecureStorageAreSentAndATooBigOneIsRefused() throws Exception {
        ChatWorld world = new ChatWorld().online();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        ChatActivity chat = world.openRoom();
        File photo = new File(world.app.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);

        ChatWorld.pickFromGallery(chat, photo);
        world.describeAndSend("Our photo");
        JSONObject file = fileMessage(world);
        assertEquals("Our photo", file.getString("description"));
        RalviZoCoding.FileNameAndKey nameAndKey = RalviZoCoding.getFileNameAndKey(file.getString("fileName"), world.bobKeys.getPrivateKey());
        assertEquals("photo.png", nameAndKey.getFileName());
        try (InputStream upload = new URL("https://localhost:" + StandIn.PORT + "/file/" + file.getString("messageUUID")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()),
                    world.crypto.decryptFileRalviZo(upload.readAllBytes(), nameAndKey.getAesKey(), world.app));
        }
        StandIn.waitFor("the sent row with its thumbnail", 10000, () -> {
            View row = row(chat, "Our photo");
            return row != null && ((ImageView) row.findViewById(R.id.list_item__chat__local_message_picture)).getDrawable() instanceof BitmapDrawable
                    && Integer.valueOf(R.drawable.ic_sent).equals(shadowOf(((ImageView) row.findViewById(R.id.list_item__chat__local_message_state_icon)).getDrawable()).getCreatedFromResId());
        });

        // The upload kept an encrypted copy in secure storage; it is offered there and sent again.
        RecyclerView stored = openStorage(chat);
        StandIn.waitFor("the stored file to be offered", 10000, () -> stored.getChildCount() == 1
                && stored.getChildAt(0).findViewById(R.id.holder).hasOnClickListeners());
        stored.getChildAt(0).findViewById(R.id.holder).performClick();
        world.describeAndSend("Again from storage");
        assertEquals("Again from storage", fileMessage(world).getString("description"));

        File big = new File(world.app.getCacheDir(), "big.png");
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            sparse.setLength(FileSystemHelper.MAX_FILE_SIZE + 1);
        }
        ChatWorld.pickFromGallery(chat, big);
        world.describeAndSend("Too big");
        assertEquals(chat.getString(R.string.chat_activity__file_is_too_big), ShadowToast.getTextOfLatestToast());

        // A row view reused for another message shows and opens only that message.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        File pdf = new File(world.app.getCacheDir(), "doc.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        ChatWorld.pickFromGallery(chat, pdf);
        world.describeAndSend("Our pdf");
        ChatWorld.annSends(chat, "Plain text");
        StandIn.waitFor("the pdf's preview and the text", 10000, () -> row(chat, "Plain text") != null && row(chat, "Our pdf") != null
                && row(chat, "Our pdf").findViewById(R.id.list_item__chat__local_message_pdf).isShown());
        ListView list = chat.findViewById(R.id.chat_fragment__list);
        View reused = row(chat, "Our pdf");
        list.getAdapter().getView(ChatWorld.position(list, "Our photo"), reused, list);
        assertEquals(View.GONE, reused.findViewById(R.id.list_item__chat__local_message_pdf).getVisibility());
        list.getAdapter().getView(ChatWorld.position(list, "Plain text"), reused, list);
        shadowOf(world.app).clearNextStartedActivities(); // the gallery picks are still listed
        reused.findViewById(R.id.list_item__chat__local_message_content_container).performClick();
        assertNull(shadowOf(world.app).getNextStartedActivity());

        // A picker row rebound to a file that cannot be decrypted, before or after the first file's
        // decryption ends, keeps nothing of that file (the last row bound ends the decryptions).
        File folder = FileSystemHelper.getInternalApplicationEncryptedFolder(world.app);
        File broken = new File(folder, "broken.png");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        List<Uri> tapped = new ArrayList<>();
        ChatChooseItemFromSecureStorageAdapter picker = new ChatChooseItemFromSecureStorageAdapter(Arrays.asList(new File(folder, "photo.png"), broken), tapped::add);
        FrameLayout parent = new FrameLayout(chat);
        ChatChooseItemFromSecureStorageAdapter.StorageItemViewHolder holder = picker.onCreateViewHolder(parent, 0), last = picker.onCreateViewHolder(parent, 0);
        picker.onBindViewHolder(holder, 0);
        StandIn.waitFor("the photo's row", 10000, () -> holder.holder.hasOnClickListeners());
        picker.onBindViewHolder(holder, 1);
        holder.holder.performClick();
        assertEquals(0, tapped.size());
        picker.onBindViewHolder(holder, 0);
        picker.onBindViewHolder(holder, 1);
        picker.onBindViewHolder(last, 0);
        StandIn.waitFor("the decryptions", 10000, () -> last.holder.hasOnClickListeners());
        holder.holder.performClick();
        assertEquals(0, tapped.size());
        ChatSecureStorageAdapter files = new ChatSecureStorageAdapter(tapped::add, chat, R.layout.secure_storage_row,
                Arrays.asList(new StorageModel(new File(folder, "photo.png")), new StorageModel(broken)));
        View fileRow = files.getView(0, null, parent);
        StandIn.waitFor("the photo's file row", 10000, () -> fileRow.hasOnClickListeners());
        files.getView(1, fileRow, parent);
        fileRow.performClick();
        assertEquals(0, tapped.size());
        files.getView(0, fileRow, parent);
        files.getView(1, fileRow, parent);
        View lastRow = files.getView(0, null, parent);
        StandIn.waitFor("the file rows' decryptions", 10000, () -> lastRow.hasOnClickListeners());
        fileRow.performClick();
        assertEquals(0, tapped.size());
        broken.delete();

        // The storage dialog recreated with its screen (a rotation) still hands the tapped file to the room.
        openStorage(chat);
        world.chat.recreate();
        RecyclerView restored = ShadowDialog.getLatestDialog().findViewById(R.id.chat__select_file_from_secure_storage_dialog_fragment__list_RV);
        StandIn.waitFor("the restored dialog's files", 10000, () -> restored.getChildCount() > 0
                && restored.getChildAt(0).findViewById(R.id.holder).hasOnClickListeners());
        restored.getChildAt(0).findViewById(R.id.holder).performClick();
        assertEquals(FileMessageDescriptionActivity.class.getName(), shadowOf(world.app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The attach dialog's secure-storage choice, and the list of stored files it opens. */
    private static RecyclerView openStorage(ChatActivity chat) {
        chat.findViewById(R.id.chat_fragment__bottom_panel__send_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat__select_attach_source_dialog_fragment__from_secure_storage_LL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.chat__select_file_from_secure_storage_dialog_fragment__list_RV);
    }

    private static JSONObject fileMessage(ChatWorld world) throws Exception {
        return new JSONObject(world.bobGets("chatroomMessage",
                m -> m.optInt("type") == MessageType.FILE_TRANSFER.getMessageType()).getString("text"));
    }

    private static View row(ChatActivity chat, String text) {
        ListView list = chat.findViewById(R.id.chat_fragment__list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.list_item__chat__local_message_text);
            if (shown.isShown() && text.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
