/*
 * Builds SQL text for contact lists and wraps the content provider calls that create, read, update
 * and delete contact rows. Contact types are compared and stored as enum ordinals, so the queries
 * depend on the order OUTGOING_REQUEST, INCOMING_REQUEST, FRIEND. The list queries join each
 * contact to its remote user and group by remote user id, which gives one row per remote user.
 * Rows are keyed by rusr_id: createContact skips a remote user that already has a contact, and the
 * update and delete methods select on that column.
 */
package belrilor.ralvizo.com.belrilor.core.database.qObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Contact;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TContact;

public class QContact {

    /**
     * Excluding both request types leaves only FRIEND rows whose nickname or email contains the
     * search text, and these are sorted by nickname.
     */
    public static String getApprovedContactsByName(String searchedString){
        // Doubles single quotes so the search text stays inside the SQL literal
        String escapedSearchedString = searchedString == null ? null : searchedString.replace("'", "''");

        String query = "SELECT * FROM contact as CONTACT \r\n" +
                " JOIN remote_user as REMOTE_USER \r\n" +
                " ON REMOTE_USER.rusr_remote_id" +
                " = CONTACT.rusr_id\n\r" +
                " WHERE CONTACT.con_type <> " + Contact.ContactType.INCOMING_REQUEST.ordinal() +
                "\n\r AND CONTACT.con_type <> " + Contact.ContactType.OUTGOING_REQUEST.ordinal() +
                "\n\r AND (REMOTE_USER.rusr_nick_name like '%" + escapedSearchedString + "%'" +
                " OR REMOTE_USER.rusr_email like '%" + escapedSearchedString + "%')\n\r" +
                " GROUP BY CONTACT.rusr_id\r\n" +
                " ORDER BY REMOTE_USER.rusr_nick_name ASC";

        return query;
    }

    /**
     * Returns pending requests in both directions, that is, every type except FRIEND, ordered by
     * email.
     */
    public static String getAllContactRequests() {
        String query = "SELECT * FROM contact as CONTACT \r\n" +
                " JOIN remote_user as REMOTE_USER \r\n" +
                " ON REMOTE_USER.rusr_remote_id" +
                " = CONTACT.rusr_id\n\r" +
                " WHERE CONTACT.con_type <> " + Contact.ContactType.FRIEND.ordinal() +
                "\n\r GROUP BY CONTACT.rusr_id\r\n" +
                " ORDER BY REMOTE_USER.rusr_email ASC";

        return query;
    }

    public static String getAllIncomingContactRequests() {
        String query = "SELECT * FROM contact as CONTACT \r\n" +
                " JOIN remote_user as REMOTE_USER \r\n" +
                " ON REMOTE_USER.rusr_remote_id" +
                " = CONTACT.rusr_id\n\r" +
                " WHERE CONTACT.con_type = " + Contact.ContactType.INCOMING_REQUEST.ordinal() +
                "\n\r GROUP BY CONTACT.rusr_id\r\n" +
                " ORDER BY REMOTE_USER.rusr_email ASC";

        return query;
    }

    /**
     * Unlike the Integer overload of the same name, this one returns query text. The id is quoted
     * by sqlEscapeString, and a null id yields = NULL, which matches no row.
     */
    public static String getContactByRemoteUserId(String remoteUserId){
        String query = "SELECT * FROM contact as CONTACT \r\n" +
                " JOIN remote_user as REMOTE_USER \r\n" +
                " ON REMOTE_USER.rusr_remote_id" +
                " = CONTACT.rusr_id\n\r" +
                " WHERE REMOTE_USER.rusr_remote_id = " + (remoteUserId == null ? "NULL" : DatabaseUtils.sqlEscapeString(remoteUserId));
        return query;
    }

    public static String getAllContacts() {
        String query = "SELECT * FROM contact as CONTACT \r\n" +
                " JOIN remote_user as REMOTE_USER \r\n" +
                " ON REMOTE_USER.rusr_remote_id" +
                " = CONTACT.rusr_id\n\r" +
                " GROUP BY CONTACT.rusr_id\r\n" +
                " ORDER BY REMOTE_USER.rusr_email";

        return query;
    }

    public static void removeAllContacts() {
        QObject.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__REMOVE_CONTACTS, null, null);
    }

    /**
     * Removes every contact row for this remote user.
     */
    public static void removeContact(String remoteUserId) {
        String selection = "rusr_id=?";
        String[] selectionArgs = {remoteUserId};

        QObject.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__REMOVE_CONTACTS, selection, selectionArgs);
    }

    /**
     * Deletes the contacts whose remote user is not in the list, using one placeholder per id. For
     * ids 4 and 9 the selection becomes rusr_id NOT IN ( ?,? ), with the ids passed as arguments.
     */
    public static void removeRemoteOthersContacts(List<String> activeContactsIds){
        String selection = "rusr_id NOT IN ( " + TextUtils.join(",", Collections.nCopies(activeContactsIds.size(), "?")) + " )";
        String[] selectionArgs = activeContactsIds.toArray(new String[activeContactsIds.size()]);
        QObject.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__REMOVE_CONTACTS, selection, selectionArgs);
    }

    /**
     * Returns null when the remote user has no contact row.
     */
    public static Contact.ContactType getContactTypeByRemoteUserId(Integer remoteUserId) {
        Contact contact = getContactByRemoteUserId(remoteUserId);
        if (contact != null)
            return contact.getContactType();
        else
            return null;
    }

    /**
     * Returns a Contact built from the first matching row, or null when there is none.
     */
    public static Contact getContactByRemoteUserId(Integer remoteUserId) {

        Context context = BaseApplication.getInstance().getApplicationContext();

        String selection = "rusr_id =?";
        String[] selectionArgs = {String.valueOf(remoteUserId)};

        Cursor cursor = context.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__GET_CONTACT_BY_REMOTE_USER_ID, TContact.projection, selection, selectionArgs, null, null);
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
            return new Contact(cursor);
        else
            return null;
    }

    /**
     * The contact of this remote user while it is a request that user sent (INCOMING_REQUEST),
     * else null. The waiting-contacts URI ignores a selection, so the contact is looked up by its id.
     */
    public static Contact getWaitingContactByRemoteUserId(Integer remoteUserId) {
        Contact contact = getContactByRemoteUserId(remoteUserId);
        return contact != null && contact.getContactType() == Contact.ContactType.INCOMING_REQUEST ? contact : null;
    }

    public static void createContact(Contact contact) {
        // Inserts only when the remote user has no contact yet, so a second call for the same
        // remote user leaves the existing row unchanged.
        if (contact != null && getContactByRemoteUserId(contact.getContactRemoteUserId()) == null) {
            QObject.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CREATE_CONTACT, saveValues(contact));
        }
    }

    /**
     * Overwrites every column of the rows for this remote user with the given contact's values,
     * writing the type as its ordinal. Both the contact and its type must be non-null.
     */
    public static void updateContact(Contact contact) {

        Context context = BaseApplication.getInstance().getApplicationContext();

        String selection = "rusr_id =?";
        String[] selectionArgs = {String.valueOf(contact.getContactRemoteUserId())};

        ContentValues updateValues = new ContentValues();
        updateValues.put("con_type", contact.getContactType().ordinal());
        updateValues.put("lusr_id", contact.getContactLocalUserId());
        updateValues.put("rusr_id", contact.getContactRemoteUserId());
        updateValues.put("con_local_user_is_confirmed", contact.getLocalUserIsConfirmed());
        updateValues.put("con_remote_user_is_confirmed", contact.getRemoteUserIsConfirmed());

        context.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__UPDATE_CONTACT, updateValues, selection, selectionArgs);
    }

    /**
     * Changes only con_type, setting it to FRIEND's ordinal; the confirmation flags and the local
     * user id keep their stored values.
     */
    public static void setContactTypeToFriend(Integer remoteUserId) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        String selection = "rusr_id=?";
        String[] selectionArgs = {String.valueOf(remoteUserId)};

        context.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__UPDATE_CONTACT, saveValues(), selection, selectionArgs);
    }

    private static ContentValues saveValues() {
        ContentValues values = new ContentValues();
        values.put("con_type", Contact.ContactType.FRIEND.ordinal());
        return values;
    }

    /**
     * Column values for a new row. The two Boolean flags are later read back by Contact's cursor
     * constructor, which treats only a stored 1 as true.
     */
    private static ContentValues saveValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("con_local_user_is_confirmed", contact.getLocalUserIsConfirmed());
        values.put("con_remote_user_is_confirmed", contact.getRemoteUserIsConfirmed());
        values.put("rusr_id", contact.getContactRemoteUserId());
        values.put("lusr_id", contact.getContactLocalUserId());
        values.put("con_type", contact.getContactType().ordinal());
        return values;
    }
}
