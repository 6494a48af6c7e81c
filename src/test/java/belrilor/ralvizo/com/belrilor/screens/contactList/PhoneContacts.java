/*
 * Stands in for the phone's contacts provider so the invite screen has an address book to read.
 * install() keeps the given addresses in a static array and registers the class under the contacts
 * authority, and each query builds a cursor from those addresses for whatever columns are asked.
 * Queries are refused until READ_CONTACTS has been granted, which LoggedIn.allow does when it
 * answers the screen's request.
 */
package belrilor.ralvizo.com.belrilor.screens.contactList;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;

import org.robolectric.Robolectric;

/**
 * The host's part: the phone's contacts provider, which Robolectric lacks. Installed under the
 * contacts authority, it answers e-mail queries with the given addresses in the projection asked,
 * and, as a device's, refuses them without READ_CONTACTS.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * Static so install() and the provider instance Robolectric creates share it; each install
     * replaces the list.
     */
    private static String[] addresses = {};

    public static void install(String... emails) {
        addresses = emails;
        // Registers under the contacts authority, so the app's contacts URIs reach this class.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // In tests this checks the application's granted permissions, so it passes only after a
        // grant such as the one in LoggedIn.allow.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
        }
        // The cursor's columns are exactly the projection asked, so a null projection cannot be
        // handled. Uri, selection, arguments and order are ignored, and every query returns all
        // the addresses.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < addresses.length; i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                // The address and display name come from the list. Any other column gets i + 1, so
                // the second address has name "Person 1" and 2 in columns such as the id.
                row[c] = column.equals(Email.ADDRESS) ? addresses[i]
                        : column.equals(Email.DISPLAY_NAME) ? "Person " + i
                        : column.equals(Email.TYPE) ? Email.TYPE_HOME : (Object) (i + 1);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true makes the provider count as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
