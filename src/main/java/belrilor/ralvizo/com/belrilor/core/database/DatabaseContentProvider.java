/*
 * Exposes the app's SQLite tables (contact, remote_user, local_user, call) through an Android
 * ContentProvider. Each operation has its own single-segment content URI, and the path segment is
 * the method name of a ContentProviderConnectorMethods constant. query, insert, delete and update
 * all map the incoming URI back to that constant and switch on it. Reads go through canned SQL
 * from QContact and QCall or through plain table queries. Writes touch one table and then call
 * notifyChange on the read URIs whose cursors may now be out of date.
 */
package belrilor.ralvizo.com.belrilor.core.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import belrilor.ralvizo.com.belrilor.core.database.qObjects.QCall;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QContact;

import static belrilor.ralvizo.com.belrilor.core.database.ContentProviderConnectorMethods.*;

/**
 * Android calls onCreate once, and it must run before any other method, because it builds the
 * matcher and opens the database that every operation uses.
 */
public class DatabaseContentProvider extends ContentProvider {
    private static final String PROVIDER_NAME = "belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider";
    private static final String CONTENT_CONSTANT = "content://";
    /**
     * Holds the provider that Android created, set at the end of onCreate; getInstance returns
     * null until then.
     */
    private static DatabaseContentProvider instance;

    public static DatabaseContentProvider getInstance() {
        return instance;
    }

    /**
     * Maps each registered path to the ordinal of its ContentProviderConnectorMethods constant,
     * which the operations use as an index into values().
     */
    private UriMatcher uriMatcher;
    /**
     * Opened once in onCreate and shared by every operation; closeDatabase is the only place that
     * closes it.
     */
    private SQLiteDatabase belriLorDatabase;
    private DatabaseSQLiteOpenHelper belriLorSQLiteOpenHelper;


    /*
    CONTACT
     */
    public static final Uri CONTENT_URI__GET_CONTACT_BY_REMOTE_USER_ID = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + GET_CONTACT_BY_USER_REMOTE_ID.getMethodName());
    /**
     * Every constant in this group is built the same way; for example this one becomes the
     * authority followed by a slash and GET_ALL_CONTACTS.getMethodName().
     */
    public static final Uri CONTENT_URI__GET_ALL_CONTACTS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + GET_ALL_CONTACTS.getMethodName());
    public static final Uri CONTENT_URI__GET_APPROVED_CONTACTS_BY_NAME = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + GET_APPROVED_CONTACTS_BY_NAME.getMethodName());
    public static final Uri CONTENT_URI__GET_WAITING_CONTACTS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + GET_WAITING_CONTACTS.getMethodName());
    public static final Uri CONTENT_URI__GET_INCOMING_CONTACTS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + GET_INCOMING_CONTACTS.getMethodName());
    public static final Uri CONTENT_URI__CREATE_CONTACT = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + CREATE_CONTACT.getMethodName());
    public static final Uri CONTENT_URI__REMOVE_CONTACTS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + REMOVE_CONTACTS.getMethodName());
    public static final Uri CONTENT_URI__UPDATE_CONTACT = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + UPDATE_CONTACT.getMethodName());

    /*
    REMOTE_USER
 */

    public static final Uri CONTENT_URI__GET_REMOTE_USERS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + GET_REMOTE_USERS.getMethodName());
    public static final Uri CONTENT_URI__CREATE_REMOTE_USER = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + CREATE_REMOTE_USER.getMethodName());
    public static final Uri CONTENT_URI__REMOVE_REMOTE_USERS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + REMOVE_REMOTE_USERS.getMethodName());
    public static final Uri CONTENT_URI__UPDATE_REMOTE_USERS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + UPDATE_REMOTE_USERS.getMethodName());
    public static final Uri CONTENT_URI__UPDATE_REMOTE_USERS_NICK_NAMES = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + UPDATE_NICK__REMOTE_USER_NICK_NAMES.getMethodName());

    /*
    LOCAL_USER
 */

    public static final Uri CONTENT_URI__GET_LOCAL_USERS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + GET_LOCAL_USERS.getMethodName());
    public static final Uri CONTENT_URI__CREATE_LOCAL_USER = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + CREATE_LOCAL_USER.getMethodName());
    public static final Uri CONTENT_URI__REMOVE_LOCAL_USERS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + REMOVE_LOCAL_USERS.getMethodName());
    public static final Uri CONTENT_URI__UPDATE_LOCAL_USERS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + UPDATE_LOCAL_USERS.getMethodName());

     /*
    CALL
 */

    public static final Uri CONTENT_URI__GET_CALLS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + GET_CALLS.getMethodName());
    public static final Uri CONTENT_URI__GET_UNSEEN_CALLS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + GET_UNSEEN_CALLS.getMethodName());
    public static final Uri CONTENT_URI__CREATE_CALL = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + CREATE_CALL.getMethodName());
    public static final Uri CONTENT_URI__REMOVE_CALLS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + REMOVE_CALLS.getMethodName());
    public static final Uri CONTENT_URI__GET_CALL_BY_EXTERNAL_ID = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + GET_CALL_BY_EXTERNAL_ID.getMethodName());
    public static final Uri CONTENT_URI__UPDATE_CALLS = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + UPDATE_CALLS.getMethodName());

    /**
     * Parses to the same string as CONTENT_URI__CREATE_REMOTE_USER, so both constants reach the
     * CREATE_REMOTE_USER branch of insert.
     */
    public static final Uri CONTENT_URI_ADD_REMOTE_USER = Uri.parse(CONTENT_CONSTANT+PROVIDER_NAME+"/"+CREATE_REMOTE_USER.getMethodName());

    /**
     * Create database
     * @return true if database is created successful, false otherwise
     */
    @Override
    public boolean onCreate() {
        // The matcher is built first so it exists by the time any query or write can arrive.
        initializeUriMatcher();
        belriLorSQLiteOpenHelper = new DatabaseSQLiteOpenHelper(getContext());
        // The writable handle serves reads and writes alike, so query needs no second, read-only
        // connection.
        belriLorDatabase = belriLorSQLiteOpenHelper.getWritableDatabase();
        // The static is set only after the database is open, so a non-null getInstance always has
        // a usable database field.
        instance = this;
        return belriLorDatabase != null;
    }

    /**
     * Query the database
     *
     * @param uri           Match the uri to make qry return appropriate result
     * @param projection    Data base column names
     * @param s             Where cluse String
     * @param strings       String of values to fill ? in where cluse
     * @param sortOrder     Sort order string
     * @return Cursor object that containes results
     */

    @Override
    public Cursor query(Uri uri, String[] projection, String s, String[] strings, String sortOrder) {
        Cursor resultCursor = null;
        // UriMatcher returns the ordinal passed to addURI, so indexing values() gives back the
        // same constant; the codes stay correct only while every registration uses ordinal(). A
        // path that was never registered gives NO_MATCH (-1), and that index throws before the
        // switch runs.
        ContentProviderConnectorMethods methods = ContentProviderConnectorMethods.values()[uriMatcher.match(uri)];
        // Used only by GET_LOCAL_USERS, which caps the result at one row.
        String limit = Integer.toString(1);

        switch (methods) {
            case GET_CONTACT_BY_USER_REMOTE_ID:
                // For the QContact and QCall cases, only strings[0] is used; projection, selection
                // and sortOrder are ignored. The lookup cases need a non-null, non-empty
                // selectionArgs array.
                resultCursor = belriLorDatabase.rawQuery(QContact.getContactByRemoteUserId(strings[0]), null);
                break;
            case GET_ALL_CONTACTS:
                resultCursor = belriLorDatabase.rawQuery(QContact.getAllContacts(), null);
                break;
            case GET_APPROVED_CONTACTS_BY_NAME:
                resultCursor = belriLorDatabase.rawQuery(QContact.getApprovedContactsByName(strings[0]), null);
                break;
            case GET_WAITING_CONTACTS:
                resultCursor = belriLorDatabase.rawQuery(QContact.getAllContactRequests(), null);
                break;
            case GET_INCOMING_CONTACTS:
                resultCursor = belriLorDatabase.rawQuery(QContact.getAllIncomingContactRequests(), null);
                break;
            case GET_REMOTE_USERS:
                // Sorts remote users by rusr_nick_name no matter what sortOrder the caller passes;
                // projection, selection and args are passed through unchanged.
                resultCursor = belriLorDatabase.query("remote_user", projection, s, strings, null, null, "rusr_nick_name", null);
                break;
            case GET_LOCAL_USERS:
                // Limited to a single row by limit "1", so callers get at most one local user even
                // when several match the selection.
                resultCursor = belriLorDatabase.query("local_user", projection, s, strings, null, null, null, limit);
                break;
            case GET_CALLS:
                resultCursor = belriLorDatabase.rawQuery(QCall.getAllCalls(), null);
                break;
            case GET_CALL_BY_EXTERNAL_ID:
                resultCursor = belriLorDatabase.rawQuery(QCall.getCallByCallRemoteIdQuery(strings[0]), null);
                break;
            case GET_UNSEEN_CALLS:
                resultCursor = belriLorDatabase.rawQuery(QCall.getUnseenCalls(), null);
                break;
            case UPDATE_NICK__REMOTE_USER_NICK_NAMES:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }
        // Ties the cursor to the query URI, so a notifyChange on that URI from insert, update or
        // delete tells the cursor's observers to reload.
        resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
        // Returns the cursor already placed on the first row; on an empty result moveToFirst
        // returns false and the cursor has no current row.
        resultCursor.moveToFirst();
        return resultCursor;
    }

    /**
     * Insert data to database
     * @param uri           Uri to know what to insert
     * @param contentValues ContentValues prepared earlier
     * @return Uri with added id
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long id = 0;
        // Same ordinal-to-constant lookup as in query, so an unregistered URI also fails here
        // before the switch.
        ContentProviderConnectorMethods methods = ContentProviderConnectorMethods.values()[uriMatcher.match(uri)];

        switch (methods) {
            case CREATE_CONTACT:
                // SQLiteDatabase.insert returns -1 instead of throwing when the row can't be
                // added, and that -1 flows into the returned URI.
                id = belriLorDatabase.insert("contact", null, contentValues);
                // A new contact can change the approved, waiting and incoming lists, so all three
                // read URIs are notified.
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_APPROVED_CONTACTS_BY_NAME, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_WAITING_CONTACTS, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_INCOMING_CONTACTS, null);
                break;
            case CREATE_REMOTE_USER:
                id = belriLorDatabase.insert("remote_user", null, contentValues);
                // A remote user row feeds the same three contact lists, so the same three URIs are
                // notified as for a contact insert.
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_APPROVED_CONTACTS_BY_NAME, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_WAITING_CONTACTS, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_INCOMING_CONTACTS, null);
                break;
            case CREATE_LOCAL_USER:
                id = belriLorDatabase.insert("local_user", null, contentValues);
                // This notifies the create URI itself rather than CONTENT_URI__GET_LOCAL_USERS.
                getContext().getContentResolver().notifyChange(CONTENT_URI__CREATE_LOCAL_USER, null);
                break;
            case CREATE_CALL:
                id = belriLorDatabase.insert("call", null, contentValues);
                // Both the full call list and the unseen list can gain the new row, so both are
                // notified.
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_CALLS, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_UNSEEN_CALLS, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Appends the new row id as an extra path segment; for example, id 42 gives the create URI
        // followed by /42. That longer path matches no pattern in initializeUriMatcher.
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Delete query
     *
     * @param uri           Uri that matches query
     * @param s             Where cluse String
     * @param strings       String of values to fill ? in where cluse
     * @return  0 - for normal cases and throws unknown query if uri does not match
     */
    @Override
    public int delete(Uri uri, String s, String[] strings) {
        // An unregistered URI fails at this lookup, so the IllegalArgumentException below applies
        // only to registered constants that have no delete branch.
        ContentProviderConnectorMethods methods = ContentProviderConnectorMethods.values()[uriMatcher.match(uri)];

        switch (methods) {
            case REMOVE_CONTACTS:
                // The row count from delete is discarded, so this method always returns 0,
                // whatever was removed.
                belriLorDatabase.delete("contact", s, strings);
                getContext().getContentResolver().notifyChange(CONTENT_URI__REMOVE_CONTACTS, null);
                // Removing contacts changes the approved and waiting lists, so they are notified
                // along with the remove URI; GET_INCOMING_CONTACTS is not notified here.
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_APPROVED_CONTACTS_BY_NAME, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_WAITING_CONTACTS, null);
                break;
            case REMOVE_REMOTE_USERS:
                belriLorDatabase.delete("remote_user", s, strings);
                // Only the remove URI is notified, so cursors opened on
                // CONTENT_URI__GET_REMOTE_USERS are not told about the deletion.
                getContext().getContentResolver().notifyChange(CONTENT_URI__REMOVE_REMOTE_USERS, null);
                break;
            case REMOVE_LOCAL_USERS:
                belriLorDatabase.delete("local_user", s, strings);
                getContext().getContentResolver().notifyChange(CONTENT_URI__REMOVE_LOCAL_USERS, null);
                break;
            case REMOVE_CALLS:
                belriLorDatabase.delete("call", s, strings);
                // Only the full call list is notified; cursors on GET_UNSEEN_CALLS are not.
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_CALLS, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return 0;
    }

    /**
     * Update database
     *
     * @param uri           Uri for matching to find out what to update
     * @param contentValues ContentValues filled and ready to update
     * @param s             Where cluse String
     * @param strings       String of values to fill ? in where cluse
     * @return  number of updated rows, 0 if uri does not match
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        // Stays 0 for any registered URI without an update branch, because the default case
        // returns quietly instead of throwing as insert and delete do.
        int returnValue = 0;
        ContentProviderConnectorMethods methods = ContentProviderConnectorMethods.values()[uriMatcher.match(uri)];

        switch (methods) {
            case UPDATE_CONTACT:
                // Returns the affected row count from SQLiteDatabase.update, and then notifies all
                // three contact lists whose membership may have changed.
                returnValue = belriLorDatabase.update("contact", contentValues, s, strings);
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_APPROVED_CONTACTS_BY_NAME, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_WAITING_CONTACTS, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_INCOMING_CONTACTS, null);
                break;
            case UPDATE_LOCAL_USERS:
                // No change notification is sent, so cursors on GET_LOCAL_USERS are not told about
                // the update.
                returnValue = belriLorDatabase.update("local_user", contentValues, s, strings);
                break;
            case UPDATE_CALLS:
                returnValue = belriLorDatabase.update("call", contentValues, s, strings);
                // Only the unseen-calls URI is notified, so cursors on GET_CALLS keep their old
                // data until they are queried again.
                getContext().getContentResolver().notifyChange(CONTENT_URI__GET_UNSEEN_CALLS, null);
                break;
            case UPDATE_REMOTE_USERS:
                // No change notification is sent for remote users either, including the contact
                // lists that query notifies for other remote-user changes.
                returnValue = belriLorDatabase.update("remote_user", contentValues, s, strings);
                break;
            default:
                break;
        }

        return returnValue;
    }

    /**
     * Returns no MIME type for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Closes the shared handle and leaves the field and the static instance set, so any later
     * query or write on this provider uses a closed database.
     */
    public void closeDatabase() {
        if (belriLorDatabase != null) {
            belriLorDatabase.close();
        }
    }


    /**
     * Initialize the uri matcher.
     * This adds all uri possible query
     */
    private void initializeUriMatcher() {
        // NO_MATCH is the code returned for unregistered paths, and the ordinal lookups turn it
        // into an out-of-range index.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // CONTACT

        uriMatcher.addURI(PROVIDER_NAME, GET_CONTACT_BY_USER_REMOTE_ID.getMethodName(), GET_CONTACT_BY_USER_REMOTE_ID.ordinal());
        // Each pattern is a single literal segment with no wildcard, so a URI matches only when
        // its path equals the method name exactly.
        uriMatcher.addURI(PROVIDER_NAME, GET_APPROVED_CONTACTS_BY_NAME.getMethodName(), GET_APPROVED_CONTACTS_BY_NAME.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, GET_ALL_CONTACTS.getMethodName(), GET_ALL_CONTACTS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, GET_WAITING_CONTACTS.getMethodName(), GET_WAITING_CONTACTS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, GET_INCOMING_CONTACTS.getMethodName(), GET_INCOMING_CONTACTS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, CREATE_CONTACT.getMethodName(), CREATE_CONTACT.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, REMOVE_CONTACTS.getMethodName(), REMOVE_CONTACTS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, UPDATE_CONTACT.getMethodName(), UPDATE_CONTACT.ordinal());


        // REMOTE USER
        uriMatcher.addURI(PROVIDER_NAME, GET_REMOTE_USERS.getMethodName(), GET_REMOTE_USERS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, CREATE_REMOTE_USER.getMethodName(), CREATE_REMOTE_USER.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, REMOVE_REMOTE_USERS.getMethodName(), REMOVE_REMOTE_USERS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, UPDATE_REMOTE_USERS.getMethodName(), UPDATE_REMOTE_USERS.ordinal());

        // LOCAL USER
        uriMatcher.addURI(PROVIDER_NAME, GET_LOCAL_USERS.getMethodName(), GET_LOCAL_USERS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, CREATE_LOCAL_USER.getMethodName(), CREATE_LOCAL_USER.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, REMOVE_LOCAL_USERS.getMethodName(), REMOVE_LOCAL_USERS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, UPDATE_LOCAL_USERS.getMethodName(), UPDATE_LOCAL_USERS.ordinal());

        // The call operations are registered like the others, so each ordinal code stays unique
        // because every enum constant has its own ordinal.
        uriMatcher.addURI(PROVIDER_NAME, GET_CALLS.getMethodName(), GET_CALLS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, GET_UNSEEN_CALLS.getMethodName(), GET_UNSEEN_CALLS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, CREATE_CALL.getMethodName(), CREATE_CALL.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, REMOVE_CALLS.getMethodName(), REMOVE_CALLS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, GET_CALL_BY_EXTERNAL_ID.getMethodName(), GET_CALL_BY_EXTERNAL_ID.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, UPDATE_CALLS.getMethodName(), UPDATE_CALLS.ordinal());
    }


}
