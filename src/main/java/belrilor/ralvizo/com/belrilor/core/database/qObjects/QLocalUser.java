/*
 * Reads and writes the local_user table through the app's content provider. It turns LocalUser
 * objects and single fields into ContentValues for inserts and updates, and turns query cursors
 * back into LocalUser objects. Every method is static and keeps no state; each builds its own
 * selection and gets a ContentResolver from either QObject or BaseApplication's application
 * context. Updates pick rows by remote id or by email, so they change every matching row, and
 * removal clears the whole table.
 */
package belrilor.ralvizo.com.belrilor.core.database.qObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TLocalUser;

public class QLocalUser {

    //region LOCAL USER

    //create
    public static void createLocalUser(LocalUser user) {
        // A null user is ignored silently, so the caller gets no sign that nothing was inserted.
        if (user != null) {
            // Only the remote id, email, logged-in flag, visibility flag and password are written.
            // The keys and the PIN column start out null and are filled later by
            // updateLocalUserKeys and updatePIN.
            QObject.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CREATE_LOCAL_USER, saveValues(user));
        }
    }

    //get
    public static LocalUser getLocalUser() {
        // Stays null when the query gives no cursor or no rows, which callers read as no local
        // user stored.
        LocalUser localUser = null;
        Cursor cursor = getLoggedUser();
        if (cursor != null && cursor.getCount() > 0) {
            // Only one LocalUser is built, however many rows the cursor holds.
            localUser = new LocalUser(cursor);
        }
        return localUser;
    }

    //get
    private static Cursor getLoggedUser() {
        // Queries all local users with the full TLocalUser column set, with no filter and no sort
        // order.
        Cursor cursor = BaseApplication.getInstance().getApplicationContext()
                .getContentResolver()
                .query(DatabaseContentProvider.CONTENT_URI__GET_LOCAL_USERS,
                        TLocalUser.projection,
                        null,
                        null,
                        null,
                        null);

        return cursor;
    }

    public static boolean existAtLeastOneUserWithPasswordAndPin() {
        // Counts rows where both the password and the PIN column are set. A user inserted by
        // createLocalUser has no PIN until updatePIN runs, so this stays false until then.
        Cursor cursor = BaseApplication.getInstance().getApplicationContext()
                .getContentResolver()
                .query(DatabaseContentProvider.CONTENT_URI__GET_LOCAL_USERS,
                        TLocalUser.projection,
                        TLocalUser.LOCAL_USER_PASSWORD + " IS NOT NULL" + " AND " + TLocalUser.LOCAL_USER_CODE + " IS NOT NULL",
                        null,
                        null,
                        null);
        return cursor.getCount() > 0;
    }

    //update
    public static void updateLocalUserProfile(Integer remoteUserId, String newEmail, Integer localUserType, String lusrPublicKey, Boolean isLocalUserVisible) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        // Matches on lusr_remote_id, which the schema does not declare unique, so every row with
        // that remote id gets the new values. For example, a remoteUserId of 42 becomes the
        // selection argument "42".
        String selection = TLocalUser.LOCAL_USER_REMOTE_ID + "=?";
        String[] selectionArgs = {String.valueOf(remoteUserId)};
        // A null email or visibility value is written as SQL NULL, which breaks the NOT NULL
        // constraint on those columns instead of clearing them.
        ContentValues contentValues = saveValues(newEmail, lusrPublicKey, isLocalUserVisible);
        context.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__UPDATE_LOCAL_USERS, contentValues, selection, selectionArgs);
    }

    //update
    public static void updateLocalUserKeys(Integer remoteUserId, String lusrPrivateKey, String lusrPublicKey) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        String selection = TLocalUser.LOCAL_USER_REMOTE_ID + "=?";
        String[] selectionArgs = {String.valueOf(remoteUserId)};
        // saveValues takes the public key first and the private key second, which is the reverse
        // of this method's parameter order.
        ContentValues contentValues = saveValues(lusrPublicKey, lusrPrivateKey);
        context.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__UPDATE_LOCAL_USERS, contentValues, selection, selectionArgs);
    }

    //modify
    public static int updatePIN(String email, String newPin) {
        Context context = BaseApplication.getInstance().getApplicationContext();

        // Only the lusr_code column changes; the password and the other columns are left as they
        // are.
        ContentValues content = updatePinValues(newPin);

        // Returns how many rows have this email, so 0 means no local user matched. A null email
        // becomes the literal text "null" through String.valueOf.
        int updatedRows = context.getContentResolver().update(
                DatabaseContentProvider.CONTENT_URI__UPDATE_LOCAL_USERS,
                content, TLocalUser.LOCAL_USER_EMAIL + " = ?", new String[]{String.valueOf(email)});

        return updatedRows;
    }

    //delete
    public static void removeAllLocalUsers() {
        // With a null selection, every row in the local user table is deleted.
        QObject.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__REMOVE_LOCAL_USERS, null, null);
    }

    //region save values

    private static ContentValues updatePinValues(String newPin) {
        ContentValues values = new ContentValues();
        // The PIN is passed as a String into a column declared INTEGER, and SQLite's column
        // affinity stores numeric text such as "1234" as the integer 1234.
        values.put(TLocalUser.LOCAL_USER_CODE, newPin);

        return values;
    }

    /**
     * This overload is chosen by its two String arguments: the first is stored as the public key
     * and the second as the private key.
     */
    private static ContentValues saveValues(String publicKey, String privateKey) {
        ContentValues values = new ContentValues();
        values.put(TLocalUser.LOCAL_USER_PUBLIC_KEY, publicKey);
        values.put(TLocalUser.LOCAL_USER_PRIVATE_KEY, privateKey);
        return values;
    }

    /**
     * SQLite stores the Boolean visibility value as 1 or 0 in the INTEGER column.
     */
    private static ContentValues saveValues(String newEmail, String publicKey, Boolean isVisible) {
        ContentValues values = new ContentValues();
        values.put(TLocalUser.LOCAL_USER_EMAIL, newEmail);
        values.put(TLocalUser.LOCAL_USER_IS_VISIBLE, isVisible);
        values.put(TLocalUser.LOCAL_USER_PUBLIC_KEY, publicKey);

        return values;
    }

    /**
     * Builds the insert row without _id, so AUTOINCREMENT assigns it.
     */
    private static ContentValues saveValues(LocalUser user) {
        ContentValues values = new ContentValues();
        values.put(TLocalUser.LOCAL_USER_REMOTE_ID, user.getLocalUserRemoteUserId());
        values.put(TLocalUser.LOCAL_USER_EMAIL, user.getLocalUserEmail());
        values.put(TLocalUser.LOCAL_USER_IS_LOGGED_IN, user.isLocalUserLoggedIn());
        values.put(TLocalUser.LOCAL_USER_IS_VISIBLE, user.isLocalUserVisible());
        values.put(TLocalUser.LOCAL_USER_PASSWORD, user.getLocalUserPassword());
        return values;
    }

    //endregion

    //endregion
}
