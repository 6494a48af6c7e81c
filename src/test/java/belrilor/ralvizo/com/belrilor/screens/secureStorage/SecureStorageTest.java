/*
 * Tests the secure storage screens against the StandIn server. It also provides the public helpers
 * that other test classes import: a logged-in account, a pre-stored encrypted file, starting the
 * next activity, tapping a toolbar item, and opening storage. Robolectric only records the intents
 * an activity starts, so every screen change goes through next(), which builds the recorded
 * activity. The tests cover adding a gallery image, saving a shared file, paging through files in
 * the detail screen, deleting a file, and adding, copying, editing and deleting passwords.
 */
package belrilor.ralvizo.com.belrilor.screens.secureStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.RalviZoCoding;
import com.ralvizo.shared.helpers.SharedPreferencesHelper;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.fileDetail.FileDetailActivity;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

/** Secure storage jobs from the contact list's drawer entry, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets the account afresh, before any screen is opened.
        loggedInUser();
        // Robolectric's MimeTypeMap is empty; a device knows these.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
    }

    /** A logged-in account with RSA keys, stored with the app's own code; the stand-in knows it. */
    public static void loggedInUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A separate OtherDevice signs the account up on the server and is closed at once.
        // StandIn.storeLoggedInUser then records that account and its password as the app's
        // logged-in user.
        OtherDevice server = new OtherDevice();
        JSONObject user = server.signUp("ann@example.com", "secret1");
        server.close();
        StandIn.storeLoggedInUser(user, "secret1");
    }

    /** A file already in secure storage, encrypted with the device key by the app's own code. */
    public static void store(String name, byte[] content) {
        Context app = RuntimeEnvironment.getApplication();
        // Encrypts the content with the key string kept by SharedPreferencesHelper. It then saves
        // the result under the name that RalviZoCoding.codedNameOfFile gives, so the file appears
        // as the app would have stored it.
        byte[] encrypted = KeyProvider.ByteArrayCodingOperation.ENCRYPT_FILE.executeCoding(content, SharedPreferencesHelper.getKeyAsString(app), app);
        FileSystemHelper.saveFile(encrypted, RalviZoCoding.codedNameOfFile(name, 1, app));
    }

    /** The host's part of starting an activity, keeping its controller for the lifecycle. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> next() throws Exception {
        // getNextStartedActivity takes the newest recorded intent off the queue, so each started
        // intent is built only once. With no recorded intent it returns null, and the next line
        // throws. setup() takes the activity through create, start, resume and visible.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /**
     * Triggers the toolbar item as if tapped, with no flags.
     */
    public static void menu(Activity screen, int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    public static ActivityController<Activity> openStorage() throws Exception {
        // A bare Activity stands as the launching screen. The first next() builds the contact
        // list, whose drawer entry starts storage. The controller is returned so callers can drive
        // the storage screen's lifecycle.
        ContactListActivity.startActivity(Robolectric.setupActivity(Activity.class), false);
        next().get().findViewById(R.id.contacts_drawer__fragment__secure_storage_TV).performClick();
        return next();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the rows currently laid out as children, not the whole adapter. It returns
     * null until the named row is drawn.
     */
    static View rowNamed(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.list_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void galleryImageIsEncryptedListedWithSizeAndPreviewed() throws Exception {
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0001.PNG");
        photo.getParentFile().mkdirs();
        byte[] content = new byte[3000];
        // Seed 1 makes the 3000 bytes the same on every run.
        new Random(1).nextBytes(content);
        Files.write(photo.toPath(), content);
        Activity storage = openStorage().get();

        menu(storage, R.id.secure_storage_menu__add_file);
        // The add item must ask for an image through ACTION_PICK. The result is fed back with the
        // photo's file URI, as a gallery would return it.
        Intent pick = shadowOf(storage).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(storage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The listed file name is the lower-case form of IMG_0001.PNG.
        File encrypted = new File(app.getFilesDir(), "encrypted/img_0001.png");
        File decrypted = new File(app.getFilesDir(), "decrypted/img_0001.png");
        ListView list = storage.findViewById(R.id.storagelist);
        StandIn.waitFor("the listed and previewed file", 10000, () -> rowNamed(list, "img_0001.png") != null && decrypted.exists());
        View row = rowNamed(list, "img_0001.png");
        // The size shown is that of the encrypted file, formatted by the same helper.
        assertEquals(FileSystemHelper.bytesToHuman(encrypted.length()), text(row, R.id.list_size));
        // ISO-8859-1 maps each byte to one char, so this is a byte search. The first 64 plain
        // bytes must not appear anywhere in the stored file.
        assertFalse(new String(Files.readAllBytes(encrypted.toPath()), "ISO-8859-1").contains(new String(content, 0, 64, "ISO-8859-1")));
        // The preview's decrypted copy must match the original byte for byte.
        assertArrayEquals(content, Files.readAllBytes(decrypted.toPath()));
        ImageView preview = row.findViewById(com.ralvizo.shared.R.id.file_custom_view__image__IV);
        assertTrue(preview.isShown());
        StandIn.waitFor("the decrypted image in the preview", 10000, () -> preview.getDrawable() != null);
    }

    @Test
    public void sharedFileIsSavedFromTheShareDialog() throws Exception {
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Notes.txt");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "meeting at nine".getBytes());
        // As after unlocking with a file shared into the app.
        ContactListActivity.startActivity(Robolectric.setupActivity(Activity.class), shared.getPath(), false);
        next();
        StandIn.waitFor("the share dialog", 15000, () -> ShadowDialog.getLatestDialog() != null);

        ShadowDialog.getLatestDialog().findViewById(R.id.contacts__file_share_action_dialog_fragment__save_to_secure_storage_LL).performClick();
        Activity storage = next().get();

        ListView list = storage.findViewById(R.id.storagelist);
        StandIn.waitFor("the saved file listed", 10000, () -> rowNamed(list, "notes.txt") != null);
        byte[] stored = Files.readAllBytes(new File(app.getFilesDir(), "encrypted/notes.txt").toPath());
        // Decrypting the stored file with the app's own KeyProvider must give back the shared
        // text.
        assertEquals("meeting at nine", new String(new KeyProvider().decryptFileRalviZo(stored, null, app)));
        assertFalse(new String(stored, "ISO-8859-1").contains("meeting"));
    }

    static View page(Activity detail) {
        ViewPager pager = detail.findViewById(R.id.file_detail__activity__view_pager);
        // Asks the adapter for the item at the current position and takes that fragment's view as
        // the visible page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    static void waitForPage(Activity detail, String name) throws Exception {
        StandIn.waitFor("page " + name, 10000, () -> text(page(detail), R.id.file_detail__fragment__file_name).equals(name));
    }

    static boolean arrowShown(Activity detail, int arrow) {
        return page(detail).findViewById(arrow).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openedFileIsShownAndArrowsMoveBetweenFiles() throws Exception {
        // The three files differ in size. Their order is read from the list rather than assumed.
        store("a.png", new byte[100]);
        store("b.png", new byte[2000]);
        store("c.png", new byte[30]);
        Activity storage = openStorage().get();
        ListView list = storage.findViewById(R.id.storagelist);
        StandIn.waitFor("three rows", 10000, () -> list.getChildCount() == 3);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = text(list.getChildAt(i), R.id.list_name);
        }

        // Opening the middle row means both arrows must show at first.
        list.getChildAt(1).findViewById(R.id.holder).performClick();
        ActivityController<Activity> detailScreen = next();
        Activity detail = detailScreen.get();
        assertEquals(FileDetailActivity.class, detail.getClass());
        waitForPage(detail, names[1]);
        assertEquals(FileSystemHelper.bytesToHuman(new File(app.getFilesDir(), "decrypted/" + names[1]).length()),
                text(page(detail), R.id.file_detail__fragment__file_size));
        assertTrue(page(detail).findViewById(com.ralvizo.shared.R.id.file_custom_view__image__IV).isShown());
        assertTrue(arrowShown(detail, R.id.file_detail__fragment__left_arrow) && arrowShown(detail, R.id.file_detail__fragment__right_arrow));

        page(detail).findViewById(R.id.file_detail__fragment__right_arrow).performClick();
        waitForPage(detail, names[2]);
        // On the last file the right arrow is hidden, and on the first file the left arrow is
        // hidden.
        assertFalse(arrowShown(detail, R.id.file_detail__fragment__right_arrow));

        page(detail).findViewById(R.id.file_detail__fragment__left_arrow).performClick();
        waitForPage(detail, names[1]);
        page(detail).findViewById(R.id.file_detail__fragment__left_arrow).performClick();
        waitForPage(detail, names[0]);
        assertFalse(arrowShown(detail, R.id.file_detail__fragment__left_arrow));

        // Rotated, the page shows its file again.
        detail = detailScreen.recreate().get();
        waitForPage(detail, names[0]);
        assertFalse(arrowShown(detail, R.id.file_detail__fragment__left_arrow));
    }

    @Test
    public void deletedFileLeavesTheListAndTheDisk() throws Exception {
        store("a.png", new byte[100]);
        Activity storage = openStorage().get();
        ListView list = storage.findViewById(R.id.storagelist);
        StandIn.waitFor("the row", 10000, () -> rowNamed(list, "a.png") != null);

        rowNamed(list, "a.png").findViewById(R.id.bin).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete a.png?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button's work is only posted to the main looper. Idling the looper runs it
        // before the list and disk are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new File(app.getFilesDir(), "encrypted/a.png").exists());
    }

    /** Opens the password form from the storage screen, fills it as given and saves or deletes. */
    static void passwordForm(ActivityController<Activity> storage, View openedFrom, String account, String username, String password) throws Exception {
        if (openedFrom == null) {
            menu(storage.get(), R.id.secure_storage_menu__add_file);
        } else {
            openedFrom.performClick();
        }
        ActivityController<Activity> form = next();
        // The storage screen is paused and stopped as it would be under the form, so that
        // returning to it later is a real restart.
        storage.pause().stop();
        if (account == null) {
            form.get().findViewById(R.id.password_delete_button).performClick();
        } else {
            ((TextView) form.get().findViewById(R.id.account_value)).setText(account);
            ((TextView) form.get().findViewById(R.id.username_value)).setText(username);
            ((TextView) form.get().findViewById(R.id.password_value)).setText(password);
            menu(form.get(), R.id.secure_storage_password__save);
        }
        assertTrue(form.get().isFinishing());
        // This follows Android's order when a finished top activity closes: the form pauses,
        // storage restarts and resumes, then the form stops and is destroyed. Whatever storage
        // does on coming back therefore runs as on a device.
        form.pause();
        storage.restart().resume();
        form.stop().destroy();
    }

    /**
     * Joins each drawn row as "account username password;". For example, two rows give "mail ann
     * pw1;bank ann2 pw2;".
     */
    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(text(row, R.id.account_name)).append(' ').append(text(row, R.id.password_account_username_value))
                    .append(' ').append(text(row, R.id.password_account_password_value)).append(';');
        }
        return rows.toString();
    }

    @Test
    public void passwordsAreAddedCopiedEditedAndDeleted() throws Exception {
        ActivityController<Activity> storage = openStorage();
        storage.get().findViewById(R.id.passwords).performClick();
        ListView list = storage.get().findViewById(R.id.passwordlist);

        passwordForm(storage, null, "mail", "ann", "pw1");
        passwordForm(storage, null, "bank", "ann2", "pw2");
        StandIn.waitFor("two entries", 10000, () -> rows(list).equals("mail ann pw1;bank ann2 pw2;"));

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        list.getChildAt(1).findViewById(R.id.username_copy).performClick();
        // Each copy button puts its field on the clipboard. The username copy also shows a toast.
        assertEquals("ann2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.secure_storage__username_has_bee_copied_to_the_clipboard), ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).findViewById(R.id.password_copy).performClick();
        assertEquals("pw2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Editing the first entry to pw9 must change only that row.
        passwordForm(storage, list.getChildAt(0).findViewById(R.id.more), "mail", "ann", "pw9");
        StandIn.waitFor("the edited entry", 10000, () -> rows(list).equals("mail ann pw9;bank ann2 pw2;"));

        passwordForm(storage, list.getChildAt(1).findViewById(R.id.more), null, null, null);
        StandIn.waitFor("one entry left", 10000, () -> rows(list).equals("mail ann pw9;"));
        // The saved password file must not hold the new password in plain text.
        assertFalse(new String(Files.readAllBytes(FileSystemHelper.createPassword(app).toPath())).contains("pw9"));
    }
}
