/*
 * Stores and queries remote users in the remote_user table through the content provider. On insert
 * it maps RemoteUser objects to ContentValues, and on read it maps cursors back to RemoteUser
 * objects. Lookups use either the rusr_remote_id column or the row's own _id, and each update
 * changes a single column on the rows selected by remote id. Deletion can clear the table, drop
 * one remote id, or keep a given set of remote ids and delete all the others. All methods are
 * static and keep no state.
 */
package belrilor.ralvizo.com.belrilor.core.database.qObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.RemoteUser;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TRemoteUser;

import static belrilor.ralvizo.com.belrilor.core.database.tObjects.TRemoteUser.REMOTE_USER_EMAIL;
import static belrilor.ralvizo.com.belrilor.core.database.tObjects.TRemoteUser.REMOTE_USER_IMAGE;
import static belrilor.ralvizo.com.belrilor.core.database.tObjects.TRemoteUser.REMOTE_USER_NICK_NAME;
import static belrilor.ralvizo.com.belrilor.core.database.tObjects.TRemoteUser.REMOTE_USER_PUBLIC_KEY;
import static belrilor.ralvizo.com.belrilor.core.database.tObjects.TRemoteUser.REMOTE_USER_REMOTE_ID;

public class QRemoteUser {

    //region REMOTE USER

    //create
    public static Uri createRemoteUser(RemoteUser remoteUser) {
        if (remoteUser != null) {
            // Returns the URI the provider gives for the new row, or null when remoteUser is null.
            return QObject.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CREATE_REMOTE_USER, saveValues(remoteUser));
        }
        return null;
    }

    //exists
    public static boolean existsRemoteUserWithRemoteId(Integer remoteUserId) {
        // Existence comes from running the full lookup and discarding the object, which costs one
        // query.
        RemoteUser user = getRemoteUserByRemoteUserId(remoteUserId);
        return user != null;
    }

    //get
    public static Cursor getRemoteUsers() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        // Queries every remote user, with no filter and no sort order.
        Cursor cursor = context.getContentResolver().query(
                DatabaseContentProvider.CONTENT_URI__GET_REMOTE_USERS,
                TRemoteUser.projection, null, null, null, null);
        if (cursor != null) {
            // The cursor is moved to its first row here, so callers can read the first record at
            // once and advance with moveToNext.
            cursor.moveToFirst();
        }
        return cursor;
    }

    public static List<RemoteUser> getAllRemoteUsers() {

        List<RemoteUser> list = new ArrayList<>();
        // Depends on getRemoteUsers having already called moveToFirst. The first row is read
        // before the loop and each moveToNext reads one more, so three rows give three objects. An
        // empty table gives an empty list, not null.
        Cursor cursor = getRemoteUsers();
        if (cursor != null && cursor.getCount() > 0) {
            RemoteUser remoteUser = new RemoteUser(cursor);
            list.add(remoteUser);
            while (cursor.moveToNext()) {
                remoteUser = new RemoteUser(cursor);
                list.add(remoteUser);
            }
        }
        return list;
    }

    public static RemoteUser getRemoteUserByRemoteUserId(Integer userRemoteID) {
        Context context = BaseApplication.getInstance().getApplicationContext();

        // The schema does not make rusr_remote_id unique, so several rows can match, but only one
        // RemoteUser is built.
        String selection = REMOTE_USER_REMOTE_ID + " =?";
        String[] selectionArgs = {String.valueOf(userRemoteID)};

        Cursor cursor = context.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__GET_REMOTE_USERS,
                TRemoteUser.projection, selection, selectionArgs, null, null);

        RemoteUser remoteUser = null;
        if (cursor.getCount() > 0) {
            remoteUser = new RemoteUser(cursor);
        }
        cursor.close();
        return remoteUser;
    }

    public static RemoteUser getRemoteUserByLocalUserId(Integer localUserID) {
        Context context = BaseApplication.getInstance().getApplicationContext();

        // Despite the parameter name, this filters on the remote_user table's own _id column.
        String selection = TRemoteUser.REMOTE_USER_ID + " =?";
        String[] selectionArgs = {String.valueOf(localUserID)};

        Cursor cursor = context.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__GET_REMOTE_USERS,
                TRemoteUser.projection, selection, selectionArgs, null, null);

        RemoteUser remoteUser = null;
        if (cursor.getCount() > 0) {
            remoteUser = new RemoteUser(cursor);
        }
        cursor.close();
        return remoteUser;
    }

    //update
    public static void updateNickName(Integer userRemoteID, String newNickName) {
        Context context = BaseApplication.getInstance().getApplicationContext();

        String selection = REMOTE_USER_REMOTE_ID + " =?";
        String[] selectionArgs = {String.valueOf(userRemoteID)};

        ContentValues values = new ContentValues();

        // An empty nickname returns before any update, so a nickname cannot be set to "". A null
        // nickname throws NullPointerException at equals.
        if(newNickName.equals("")){
            return;
        }

        values.put(REMOTE_USER_NICK_NAME, newNickName);

        context.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__UPDATE_REMOTE_USERS, values, selection, selectionArgs);
    }

    public static void updateImage(Integer userRemoteID, String newImageUri) {
        Context context = BaseApplication.getInstance().getApplicationContext();

        String selection = REMOTE_USER_REMOTE_ID + " =?";
        String[] selectionArgs = {String.valueOf(userRemoteID)};

        ContentValues values = new ContentValues();

        // A null newImageUri is stored as SQL NULL, which the nullable rusr_image column accepts,
        // so this call can clear the image.
        values.put(REMOTE_USER_IMAGE, newImageUri);

        context.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__UPDATE_REMOTE_USERS, values, selection, selectionArgs);
    }

    /**
     * Only the public key is copied from remoteUser; the nickname, image and email in the object
     * are not written, and the row is found by its remote id.
     */
    public static void updateRemoteUser(RemoteUser remoteUser) {
        Context context = BaseApplication.getInstance().getApplicationContext();

        String selection = TRemoteUser.REMOTE_USER_REMOTE_ID + " =?";
        String[] selectionArgs = {String.valueOf(remoteUser.getRemoteUserRemoteId())};

        ContentValues values = new ContentValues();

        values.put(TRemoteUser.REMOTE_USER_PUBLIC_KEY, remoteUser.getRemoteUserPublicKey());

        context.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__UPDATE_REMOTE_USERS, values, selection, selectionArgs);
    }

    //delete
    public static void removeAllRemoteUsers() {
        // With no selection, every remote user row is deleted.
        QObject.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__REMOVE_REMOTE_USERS, null, null);
    }

    public static void removeRemoteUser(String remoteUserId) {
        // This literal column name is the same as TRemoteUser.REMOTE_USER_REMOTE_ID and must be
        // changed along with it.
        String selection = "rusr_remote_id=?";
        String[] selectionArgs = {remoteUserId};
        QObject.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__REMOVE_REMOTE_USERS, selection, selectionArgs);
    }

    public static void removeRemoteOthersRemoteUsers(List<String> remoteIds) {
        // Builds one placeholder per id. With ids "5", "9" and "12" the clause is "rusr_remote_id
        // NOT IN ( ?,?,? )", and every row whose remote id is outside that set is deleted. An
        // empty list gives an empty pair of parentheses and no arguments.
        String selection = REMOTE_USER_REMOTE_ID + " NOT IN ( " + TextUtils.join(",", Collections.nCopies(remoteIds.size(), "?")) + " )";
        String[] selectionArgs = remoteIds.toArray(new String[remoteIds.size()]);
        QObject.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__REMOVE_REMOTE_USERS, selection, selectionArgs);
    }

    //region save values

    private static ContentValues saveValues(RemoteUser remoteUser) {
        // _id is left out so the table assigns it. The public key, nickname and image may be null
        // because those columns are nullable.
        ContentValues values = new ContentValues();
        values.put(REMOTE_USER_REMOTE_ID, remoteUser.getRemoteUserRemoteId());
        values.put(REMOTE_USER_PUBLIC_KEY, remoteUser.getRemoteUserPublicKey());
        // rusr_email is NOT NULL, so getUserEmail() must be non-null or the insert breaks that
        // constraint.
        values.put(REMOTE_USER_EMAIL, remoteUser.getUserEmail());
        values.put(REMOTE_USER_NICK_NAME, remoteUser.getUserNickName());
        values.put(REMOTE_USER_IMAGE, remoteUser.getRemoteUserImage());

        return values;
    }

    //endregion

    //endregion
}
