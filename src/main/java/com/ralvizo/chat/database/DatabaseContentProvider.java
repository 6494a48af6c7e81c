/*
 * Exposes the chat SQLite database (rooms, users, room-user links and messages) through Android's
 * ContentProvider interface, and each operation is picked by the path of a content URI rather than
 * by a table-and-id pattern. onCreate stores the instance in a static field, builds a UriMatcher
 * whose codes are ContentProviderConnectorMethods ordinals, and opens one writable database that
 * every call shares. query, insert, delete and update each turn the matched code back into an enum
 * constant and switch on it. Each case runs either a prebuilt SQL string from QChatRoom,
 * QChatMessage or QChatUser, or a table operation on a T* table. Writes then call notifyChange on
 * fixed URIs, and every cursor from query registers for its own URI, so observers of those URIs
 * are told to reload.
 */
package com.ralvizo.chat.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.database.queries.QChatRoom;
import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.chat.database.tables.TChatMessage;
import com.ralvizo.chat.database.tables.TChatRoom;
import com.ralvizo.chat.database.tables.TChatRoomUser;
import com.ralvizo.chat.database.tables.TChatUser;

/**
 * Android constructs this provider and calls onCreate before routing any query, insert, delete or
 * update to it.
 */
public class DatabaseContentProvider extends ContentProvider {

    /**
     * Used both to build every public URI below and to register paths in initializeUriMatcher; the
     * two uses must stay identical or no URI will match.
     */
    private static final String PROVIDER_NAME = "com.ralvizo.chat.database.DatabaseContentProvider";
    private static final String CONTENT_CONSTANT = "content://";

    /* Content URI */
    public static final Uri CONTENT_URI__CHAT_ROOM__CREATE = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.CREATE_NEW_CHAT_ROOM.getMethodName());
    public static final Uri CONTENT_URI__CHAT_ROOM__GET_ALL = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS.getMethodName());
    public static final Uri CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS_WITH_USER.getMethodName());
    public static final Uri CONTENT_URI__CHAT_ROOM__GET_ACCORDING_TO_REMOTE_USER = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS_ACCORDING_TO_REMOTE_USER.getMethodName());
    public static final Uri CONTENT_URI__CHAT_ROOM__GET_ACCORDING_TO_CHAT_ROOM_REMOTE_ID = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.CHAT_ROOM_GET_CHAT_ROOM_ACCORDING_TO_CHAT_ROOM_REMOTE_ID.getMethodName());
    public static final Uri CONTENT_URI__CHAT_ROOM__DELETE = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.DELETE_CHAT_ROOM.getMethodName());
    public static final Uri CONTENT_URI__CHAT_ROOM__DELETE_ALL = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.DELETE_ALL_CHAT_ROOM.getMethodName());

    /**
     * CONTENT_URI__CHAT_ROOM_USER__GET_ALL_FOR_CHAT_ROOM sits in this group and resolves to
     * GET_ALL_CHAT_USERS_FOR_CHAT_ROOM, which a QChatUser query handles;
     * CONTENT_URI__CHAT_USER__GET_CHAT_USER_BY_CHAT_USER_REMOTE_ID resolves to GET_CHAT_USER.
     */
    public static final Uri CONTENT_URI__CHAT_USER__CREATE = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.CREATE_CHAT_USER.getMethodName());
    public static final Uri CONTENT_URI__CHAT_ROOM_USER__GET_ALL_FOR_CHAT_ROOM = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_ALL_CHAT_USERS_FOR_CHAT_ROOM.getMethodName());
    public static final Uri CONTENT_URI__CHAT_USER__DELETE_FOR_CHAT_ROOM = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.DELETE_ALL_CHAT_USERS_FOR_CHAT_ROOM.getMethodName());
    public static final Uri CONTENT_URI__CHAT_USER__GET_LOCAL = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_LOCAL_CHAT_USER.getMethodName());
    public static final Uri CONTENT_URI__CHAT_USER__UPDATE_CHAT_USER = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.UPDATE_CHAT_USER.getMethodName());
    public static final Uri CONTENT_URI__CHAT_USER__GET_CHAT_USER_BY_CHAT_USER_REMOTE_ID = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_CHAT_USER.getMethodName());

    public static final Uri CONTENT_URI__CHAT_MESSAGE__CREATE = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.CREATE_CHAT_MESSAGE.getMethodName());
    public static final Uri CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_USER = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_ALL_MESSAGES_FOR_CHAT_USER.getMethodName());
    /**
     * This URI maps to GET_ALL_MESSAGES_FOR_CHAT_ROOM and the next one maps to
     * GET_ALL_MESSAGE_FOR_CHAT_ROOM; they are separate constants with separate QChatMessage
     * queries, and message inserts and deletes notify both.
     */
    public static final Uri CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_ALL_MESSAGES_FOR_CHAT_ROOM.getMethodName());
    public static final Uri CONTENT_URI__CHAT_MESSAGE__GET_ALL_MESSAGES_FOR_CHAT_ROOM = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_ALL_MESSAGE_FOR_CHAT_ROOM.getMethodName());
    public static final Uri CONTENT_URI__CHAT_MESSAGE__GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM.getMethodName());
    public static final Uri CONTENT_URI__CHAT_MESSAGE_GET_ALL_FOR_MESSAGE_REMOTE_ID = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.CHAT_MESSAGE_GET_MESSAGE_FOR_MESSAGE_REMOTE_ID.getMethodName());
    public static final Uri CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_UUID = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_ALL_MESSAGES_FOR_UUID_AND_INTERNAL_ID.getMethodName());
    public static final Uri CONTENT_URI__CHAT_MESSAGE__GET_UNREAD_MESSAGES = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.GET_ALL_UNREAD_MESSAGES.getMethodName());
    public static final Uri CONTENT_URI__CHAT_MESSAGE__DELETE_ALL_FOR_CHAT_USER = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.DELETE_ALL_MESSAGES_FOR_CHAT_USER.getMethodName());
    public static final Uri CONTENT_URI__CHAT_MESSAGE__DELETE_ALL_FOR_CHAT = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.DELETE_ALL_MESSAGES_FOR_CHAT_ROOM.getMethodName());
    public static final Uri CONTENT_URI__CHAT_MESSAGE__UPDATE_MESSAGE_STATE = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.UPDATE_MESSAGE_STATE.getMethodName());
    public static final Uri CONTENT_URI__CHAT_MESSAGE__UPDATE_MESSAGE_SEEN = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.UPDATE_MESSAGE_SEEN.getMethodName());

    /**
     * Both room-user URIs operate on TChatRoomUser, and each notifies only
     * CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER.
     */
    public static final Uri CONTENT_URI__CHAT_ROOM_USER__CREATE = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.CREATE_CHAT_ROOM_USER.getMethodName());
    public static final Uri CONTENT_URI__CHAT_ROOM_USER__DELETE = Uri.parse(CONTENT_CONSTANT + PROVIDER_NAME + "/" + ContentProviderConnectorMethods.DELETE_CHAT_ROOM_USER.getMethodName());

    /**
     * Singleton Class
     */
    private static DatabaseContentProvider databaseContentProviderSingleton;

    /**
     * Returns the instance that onCreate stored, so it is null until Android has created the
     * provider; callers that hold it can reach closeDatabase, which is not part of the
     * ContentProvider interface.
     */
    public static DatabaseContentProvider getInstance(){
        return databaseContentProviderSingleton;
    }

    /**
     * Maps each registered path to a ContentProviderConnectorMethods ordinal; every CRUD method
     * indexes values() with the match result, so each addURI code must be that constant's own
     * ordinal.
     */
    private UriMatcher uriMatcher;
    private DatabaseSQLiteOpenHelper databaseSQLiteOpenHelper;
    /**
     * Single writable connection opened once in onCreate and shared by query, insert, delete and
     * update; nothing in this class reopens it after closeDatabase.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * The matcher must exist before any call arrives, and getWritableDatabase opens the database
     * file, creating or upgrading it through the helper when needed, on the thread that runs
     * onCreate.
     */
    @Override
    public boolean onCreate() {
        // Set on every creation, and before the steps below, so getInstance returns this object
        // even if opening the database later throws.
        databaseContentProviderSingleton = this;
        initializeUriMatcher();
        databaseSQLiteOpenHelper = new DatabaseSQLiteOpenHelper(getContext());
        sqLiteDatabase = databaseSQLiteOpenHelper.getWritableDatabase();
        // Reports success only when a database handle was obtained; returning false tells Android
        // that the provider failed to start.
        return sqLiteDatabase != null;
    }

    /**
     * Resolves the URI path to an enum constant and runs the matching read. No branch uses
     * projection or sortOrder, and selection and selectionArgs mean different things per branch:
     * bind values for the two parameterised room lookups, plain values for the QChatMessage and
     * QChatUser builders, the full SQL text for GET_LOCAL_CHAT_USER, and a WHERE clause only for
     * GET_CHAT_USER.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // match() returns the ordinal registered in initializeUriMatcher, and values() turns it
        // back into the constant; for example, a URI whose path is GET_ALL_UNREAD_MESSAGES's
        // method name yields that ordinal and so reaches the GET_ALL_UNREAD_MESSAGES case.
        ContentProviderConnectorMethods method = ContentProviderConnectorMethods.values()[uriMatcher.match(uri)];
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor;
        switch (method) {
            case GET_ALL_CHAT_ROOMS:
                // Takes no arguments; this branch does not read selection or selectionArgs.
                cursor = sqLiteDatabase.rawQuery(QChatRoom.getAllChatRooms(), null);
                break;
            case GET_ALL_CHAT_ROOMS_WITH_USER:
                cursor = sqLiteDatabase.rawQuery(QChatRoom.getAllChatRoomsWithMessages(), null);
                break;
            case GET_ALL_CHAT_ROOMS_ACCORDING_TO_REMOTE_USER:
                // selectionArgs go to rawQuery as bind values, so their count and order must match
                // the placeholders in the QChatRoom SQL string.
                cursor = sqLiteDatabase.rawQuery(QChatRoom.getChatRoomWithRemoteUser(), selectionArgs);
                break;
            case CHAT_ROOM_GET_CHAT_ROOM_ACCORDING_TO_CHAT_ROOM_REMOTE_ID:
                cursor = sqLiteDatabase.rawQuery(QChatRoom.getChatRoomByChatRoomRemoteIdQuery(), selectionArgs);
                break;

            case GET_ALL_MESSAGES_FOR_CHAT_USER:
                // Only selectionArgs[0] is read, and the QChatMessage builder turns it into the
                // finished SQL, so rawQuery gets no bind values; a null selectionArgs throws
                // NullPointerException and an empty one throws ArrayIndexOutOfBoundsException
                // before any SQL runs.
                cursor = sqLiteDatabase.rawQuery(QChatMessage.getChatMessagesForUser(selectionArgs[0]), null);
                break;
            case GET_ALL_MESSAGES_FOR_CHAT_ROOM:
                cursor = sqLiteDatabase.rawQuery(QChatMessage.getChatMessagesForChatRoom(selectionArgs[0]), null);
                break;
            case GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM:
                cursor = sqLiteDatabase.rawQuery(QChatMessage.getLastSeenMessage(selectionArgs[0]), null);
                break;
            case GET_ALL_MESSAGE_FOR_CHAT_ROOM:
                cursor = sqLiteDatabase.rawQuery(QChatMessage.getAllChatMessagesForChatRoom(selectionArgs[0]), null);
                break;
            case GET_ALL_MESSAGES_FOR_UUID_AND_INTERNAL_ID:
                // Needs two arguments, passed to the builder in order as selectionArgs[0] then
                // selectionArgs[1]; a one-element array throws ArrayIndexOutOfBoundsException.
                cursor = sqLiteDatabase.rawQuery(QChatMessage.getChatMessageForUUID(selectionArgs[0], selectionArgs[1]), null);
                break;
            case CHAT_MESSAGE_GET_MESSAGE_FOR_MESSAGE_REMOTE_ID:
                cursor = sqLiteDatabase.rawQuery(QChatMessage.getChatMessageForMessageRemoteIdQuery(selectionArgs[0]), null);
                break;
            case GET_ALL_UNREAD_MESSAGES:
                // Uses a fixed statement, so no caller arguments are needed.
                cursor = sqLiteDatabase.rawQuery(QChatMessage.getAllUnreadChatMessages(), null);
                break;

            case GET_LOCAL_CHAT_USER:
                // The caller's selection string runs as the complete SQL statement and
                // selectionArgs are not bound, so callers must pass a full SELECT rather than a
                // WHERE clause.
                cursor = sqLiteDatabase.rawQuery(selection, null);
                break;
            case GET_ALL_CHAT_USERS_FOR_CHAT_ROOM:
                // Same pattern as the message lookups: selectionArgs[0] feeds QChatUser's builder
                // and no bind values are used.
                cursor = sqLiteDatabase.rawQuery(QChatUser.getAllChatUsersForChatRoom(selectionArgs[0]), null);
                break;
            case GET_CHAT_USER:
                // The only branch that treats selection as a WHERE clause with selectionArgs
                // bound. Columns come from TChatUser.projection, and the limit "1" returns at most
                // one row; there is no ORDER BY, so when several users match, SQLite decides which
                // one comes back.
                cursor = sqLiteDatabase.query(false, TChatUser.TABLE_NAME, TChatUser.projection, selection, selectionArgs, null, null, null, String.valueOf(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Registers the cursor for changes on the exact URI it was queried with; the cursor is
        // told of a change only when insert, delete or update passes that same URI to
        // notifyChange.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor comes back already on row 0, or past the end when empty, so callers read the
        // current row before advancing; a caller that starts with moveToNext skips the first row.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts values into the table chosen by the URI and returns that URI with the new row id
     * appended; creating a room or a chat user sends no change notification.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentProviderConnectorMethods method = ContentProviderConnectorMethods.values()[uriMatcher.match(uri)];
        // Stays 0 when the constant has no case here, so the result then ends in /0;
        // SQLiteDatabase.insert returns -1 on a failed insert, which gives a URI ending in /-1.
        long id = 0;
        switch (method) {
            case CREATE_CHAT_USER:
                id = sqLiteDatabase.insert(TChatUser.TABLE_NAME, null, values);
                break;
            case CREATE_CHAT_MESSAGE:
                id = sqLiteDatabase.insert(TChatMessage.TABLE_NAME, null, values);
                // These notifications come after the row is written, so re-queries see it; every
                // message-derived URI plus the rooms-with-user listing is told.
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_UNREAD_MESSAGES, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_ALL_MESSAGES_FOR_CHAT_ROOM, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM, null);
                break;
            case CREATE_NEW_CHAT_ROOM:
                id = sqLiteDatabase.insert(TChatRoom.TABLE_NAME, null, values);
                break;
            case CREATE_CHAT_ROOM_USER:
                id = sqLiteDatabase.insert(TChatRoomUser.TABLE_NAME, null, values);
                // A new room-user link notifies only the rooms-with-user listing.
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER, null);
                break;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Deletes rows from the table chosen by the URI, using the caller's selection as the WHERE
     * clause, then notifies the listed URIs. A null selection removes every row of that table.
     * DELETE_CHAT_ROOM and DELETE_ALL_CHAT_ROOM run the same delete on TChatRoom and differ only
     * in the URIs they notify.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentProviderConnectorMethods method = ContentProviderConnectorMethods.values()[uriMatcher.match(uri)];

        switch (method) {
            // This statement touches only TChatRoom, yet it also notifies the message URIs;
            // message rows are removed only by the two message delete cases.
            case DELETE_CHAT_ROOM:
                sqLiteDatabase.delete(TChatRoom.TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_UNREAD_MESSAGES, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_ALL_MESSAGES_FOR_CHAT_ROOM, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM, null);
                break;
            // Runs the same delete as DELETE_CHAT_ROOM, but notifies only the rooms-with-user and
            // unread-message URIs.
            case DELETE_ALL_CHAT_ROOM:
                sqLiteDatabase.delete(TChatRoom.TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_UNREAD_MESSAGES, null);
                break;
            case DELETE_CHAT_ROOM_USER:
                sqLiteDatabase.delete(TChatRoomUser.TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER, null);
                break;
            // Removes message rows that match the caller's WHERE clause; unlike
            // DELETE_ALL_MESSAGES_FOR_CHAT_ROOM, it does not notify
            // CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER.
            case DELETE_ALL_MESSAGES_FOR_CHAT_USER:
                sqLiteDatabase.delete(TChatMessage.TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_UNREAD_MESSAGES, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_ALL_MESSAGES_FOR_CHAT_ROOM, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM, null);
                break;
            case DELETE_ALL_MESSAGES_FOR_CHAT_ROOM:
                sqLiteDatabase.delete(TChatMessage.TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_UNREAD_MESSAGES, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_ALL_MESSAGES_FOR_CHAT_ROOM, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM, null);
                break;
            // Deletes from TChatUser, not TChatRoomUser, so the selection must name chat user
            // columns.
            case DELETE_ALL_CHAT_USERS_FOR_CHAT_ROOM:
                sqLiteDatabase.delete(TChatUser.TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER, null);
                break;
        }
        // Returns 0 for every URI, so callers get no row count from this method.
        return 0;
    }

    /**
     * Applies values to the rows matching selection in the table chosen by the URI; a constant
     * with no case here changes nothing and still returns 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentProviderConnectorMethods method = ContentProviderConnectorMethods.values()[uriMatcher.match(uri)];
        switch (method) {
            // Chat user updates send no change notification, so cursors from GET_LOCAL_CHAT_USER
            // or GET_CHAT_USER are not refreshed by this write.
            case UPDATE_CHAT_USER:
                sqLiteDatabase.update(TChatUser.TABLE_NAME, values, selection, selectionArgs);
                break;
            case UPDATE_MESSAGE_STATE:
                sqLiteDatabase.update(TChatMessage.TABLE_NAME, values, selection, selectionArgs);
                // A state change refreshes the per-room message list and the rooms-with-user
                // listing, but not the unread-message URI.
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_ROOM__GET_ALL_WITH_USER, null);
                break;
            // Marking messages as seen changes the unread set, so the unread URI is notified along
            // with the per-room list; the rooms-with-user listing is not.
            case UPDATE_MESSAGE_SEEN:
                sqLiteDatabase.update(TChatMessage.TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM, null);
                getContext().getContentResolver().notifyChange(CONTENT_URI__CHAT_MESSAGE__GET_UNREAD_MESSAGES, null);
                break;
        }
        // As in delete, 0 is returned whatever number of rows the update changed.
        return 0;
    }

    /**
     * Closes the shared handle if onCreate opened one, but keeps the field, and nothing here
     * reopens it; any later query, insert, delete or update through this provider then uses the
     * closed database.
     */
    public void closeDatabase() {
        if(sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }

    /**
     * Registers one path per ContentProviderConnectorMethods constant under PROVIDER_NAME, with
     * that constant's ordinal as the match code. Because the codes come from ordinal() at run
     * time, reordering the enum keeps the mapping right as long as the method names stay unique. A
     * constant that is not registered here can never reach query, insert, delete or update.
     */
    private void initializeUriMatcher() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS.getMethodName(), ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS.getMethodName(), ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS_WITH_USER.getMethodName(), ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS_WITH_USER.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS_ACCORDING_TO_REMOTE_USER.getMethodName(), ContentProviderConnectorMethods.GET_ALL_CHAT_ROOMS_ACCORDING_TO_REMOTE_USER.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.CHAT_ROOM_GET_CHAT_ROOM_ACCORDING_TO_CHAT_ROOM_REMOTE_ID.getMethodName(), ContentProviderConnectorMethods.CHAT_ROOM_GET_CHAT_ROOM_ACCORDING_TO_CHAT_ROOM_REMOTE_ID.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.DELETE_CHAT_ROOM.getMethodName(), ContentProviderConnectorMethods.DELETE_CHAT_ROOM.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.DELETE_ALL_CHAT_ROOM.getMethodName(), ContentProviderConnectorMethods.DELETE_ALL_CHAT_ROOM.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.CREATE_NEW_CHAT_ROOM.getMethodName(), ContentProviderConnectorMethods.CREATE_NEW_CHAT_ROOM.ordinal());

        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_ALL_CHAT_USERS_FOR_CHAT_ROOM.getMethodName(), ContentProviderConnectorMethods.GET_ALL_CHAT_USERS_FOR_CHAT_ROOM.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.CREATE_CHAT_USER.getMethodName(), ContentProviderConnectorMethods.CREATE_CHAT_USER.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.DELETE_ALL_CHAT_USERS_FOR_CHAT_ROOM.getMethodName(), ContentProviderConnectorMethods.DELETE_ALL_CHAT_USERS_FOR_CHAT_ROOM.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_LOCAL_CHAT_USER.getMethodName(), ContentProviderConnectorMethods.GET_LOCAL_CHAT_USER.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.UPDATE_CHAT_USER.getMethodName(), ContentProviderConnectorMethods.UPDATE_CHAT_USER.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_CHAT_USER.getMethodName(), ContentProviderConnectorMethods.GET_CHAT_USER.ordinal());

        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.CREATE_CHAT_MESSAGE.getMethodName(), ContentProviderConnectorMethods.CREATE_CHAT_MESSAGE.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.CHAT_MESSAGE_GET_MESSAGE_FOR_MESSAGE_REMOTE_ID.getMethodName(), ContentProviderConnectorMethods.CHAT_MESSAGE_GET_MESSAGE_FOR_MESSAGE_REMOTE_ID.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_ALL_MESSAGES_FOR_CHAT_ROOM.getMethodName(), ContentProviderConnectorMethods.GET_ALL_MESSAGES_FOR_CHAT_ROOM.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_ALL_MESSAGES_FOR_UUID_AND_INTERNAL_ID.getMethodName(), ContentProviderConnectorMethods.GET_ALL_MESSAGES_FOR_UUID_AND_INTERNAL_ID.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_ALL_MESSAGES_FOR_CHAT_USER.getMethodName(), ContentProviderConnectorMethods.GET_ALL_MESSAGES_FOR_CHAT_USER.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_ALL_UNREAD_MESSAGES.getMethodName(), ContentProviderConnectorMethods.GET_ALL_UNREAD_MESSAGES.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.DELETE_ALL_MESSAGES_FOR_CHAT_ROOM.getMethodName(), ContentProviderConnectorMethods.DELETE_ALL_MESSAGES_FOR_CHAT_ROOM.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.DELETE_ALL_MESSAGES_FOR_CHAT_USER.getMethodName(), ContentProviderConnectorMethods.DELETE_ALL_MESSAGES_FOR_CHAT_USER.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.UPDATE_MESSAGE_STATE.getMethodName(), ContentProviderConnectorMethods.UPDATE_MESSAGE_STATE.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.UPDATE_MESSAGE_SEEN.getMethodName(), ContentProviderConnectorMethods.UPDATE_MESSAGE_SEEN.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_ALL_MESSAGE_FOR_CHAT_ROOM.getMethodName(), ContentProviderConnectorMethods.GET_ALL_MESSAGE_FOR_CHAT_ROOM.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM.getMethodName(), ContentProviderConnectorMethods.GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM.ordinal());

        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.CREATE_CHAT_ROOM_USER.getMethodName(), ContentProviderConnectorMethods.CREATE_CHAT_ROOM_USER.ordinal());
        uriMatcher.addURI(PROVIDER_NAME, ContentProviderConnectorMethods.DELETE_CHAT_ROOM_USER.getMethodName(), ContentProviderConnectorMethods.DELETE_CHAT_ROOM_USER.ordinal());
    }
}
