/*
 * Stores and reads chat messages locally. It does this through CursorLoaders and direct
 * ContentResolver inserts, queries, updates and deletes against DatabaseContentProvider URIs, plus
 * raw SQL strings over TChatMessage joined to table__chat_user. Every provider call first takes
 * the application Context from the Session singleton, so Session must already hold an application.
 * Inserts turn a ChatMessage into ContentValues through the private builders at the bottom. A sent
 * message is written twice: created locally first, then updateMessageAfterSending or
 * updateFileMessageAfterSending writes back its remote id, uuid and state. Most reads keep only
 * GENERAL and FILE_TRANSFER rows, while getLastSeenMessage reads LAST_SEEN rows on their own.
 */
package com.ralvizo.chat.database.queries;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ralvizo.chat.chat_data.MessageState;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.object.ChatMessage;
import com.ralvizo.chat.database.tables.TChatMessage;
import com.ralvizo.chat.shared.Session;
import com.ralvizo.shared.crypto.KeyProvider;

public class QChatMessage {

    public static CursorLoader getChatMessagesForUser(Long chatUserRemoteId) {

        // A null id yields no loader, so callers must handle a null return. Otherwise the id
        // reaches the provider only as the single selection argument, and the query mapped to this
        // URI decides how it filters.
        if (chatUserRemoteId != null) {
            Context context = Session.getInstance().getApplication().getApplicationContext();

            return new CursorLoader(
                    context,
                    DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_USER,
                    TChatMessage.projection,
                    null,
                    new String[]{String.valueOf(chatUserRemoteId)},
                    null
            );
        }
        else return null;
    }

    public static CursorLoader getChatMessagesForChatRoom(Long chatRoomRemoteId) {

        // Same contract as the user variant: null gives null, and the room id is the one selection
        // argument for the room URI.
        if (chatRoomRemoteId != null) {
            Context context = Session.getInstance().getApplication().getApplicationContext();

            return new CursorLoader(
                    context,
                    DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM,
                    TChatMessage.projection,
                    null,
                    new String[]{String.valueOf(chatRoomRemoteId)},
                    null
            );
        }
        else return null;
    }

    @Deprecated
    public static String getChatMessagesForUser(String chatUserRemoteId){
        // Returns SQL text rather than a loader, with the id written straight into the WHERE
        // clause.
        return "SELECT *" +
                " FROM " + TChatMessage.TABLE_NAME +
                " WHERE " + TChatMessage.CHAT_MESSAGE__CHAT_USER__REMOTE_ID + "=" + chatUserRemoteId;
    }

    public static String getLastSeenMessage(String chatRoomRemoteId){

        // The inner query picks the newest LAST_SEEN message of the room with its sender's
        // chat_user columns joined in, so the result has at most one row. A message whose sender
        // has no chat_user row is dropped by the inner join.
        return "SELECT * FROM " +
                " ( SELECT * " +
                " FROM " + TChatMessage.TABLE_NAME + " as MESSAGES " +
                " JOIN table__chat_user as USERS " +
                " ON USERS.chat_user__remote_id = MESSAGES." + TChatMessage.CHAT_MESSAGE__CHAT_USER__REMOTE_ID +
                " WHERE " +
                " MESSAGES." + TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID + "=" + chatRoomRemoteId +
                "  AND MESSAGES." + TChatMessage.CHAT_MESSAGE__TYPE  + "=" + MessageType.LAST_SEEN.getMessageType() +
                " ORDER BY MESSAGES." + TChatMessage.CHAT_MESSAGE__TIMESTAMP + " DESC " +
                " LIMIT 1 ) AS LAST_MESSAGES" +
                " ORDER BY LAST_MESSAGES." + TChatMessage.CHAT_MESSAGE__TIMESTAMP + " DESC";
    }

    public static String getAllChatMessagesForChatRoom(String chatRoomRemoteId){

        // Returns the newest 20 messages of any type in time order: the inner query sorts newest
        // first and cuts at 20, and the outer query flips them back. With timestamps 1 to 30, the
        // inner query keeps 30 down to 11, and the caller reads 11 up to 30.
        return "SELECT * FROM " +
                " ( SELECT * " +
                " FROM " + TChatMessage.TABLE_NAME + " as MESSAGES " +
                " JOIN table__chat_user as USERS " +
                " ON USERS.chat_user__remote_id = MESSAGES." + TChatMessage.CHAT_MESSAGE__CHAT_USER__REMOTE_ID +
                " WHERE " +
                " MESSAGES." + TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID + "=" + chatRoomRemoteId +
                " ORDER BY MESSAGES." + TChatMessage.CHAT_MESSAGE__TIMESTAMP + " DESC " +
                " LIMIT 20 ) AS LAST_MESSAGES" +
                " ORDER BY LAST_MESSAGES." + TChatMessage.CHAT_MESSAGE__TIMESTAMP + " ASC";
    }

    public static String getChatMessagesForChatRoom(String chatRoomRemoteId){

        // Same newest-20 window as getAllChatMessagesForChatRoom, but the type filter runs before
        // LIMIT. This way 20 GENERAL or FILE_TRANSFER messages come back even when newer LAST_SEEN
        // rows exist.
        return "SELECT * FROM " +
                " ( SELECT * " +
                " FROM " + TChatMessage.TABLE_NAME + " as MESSAGES " +
                " JOIN table__chat_user as USERS " +
                " ON USERS.chat_user__remote_id = MESSAGES." + TChatMessage.CHAT_MESSAGE__CHAT_USER__REMOTE_ID +
                " WHERE " +
                " MESSAGES." + TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID + "=" + chatRoomRemoteId +
                "  AND (MESSAGES." + TChatMessage.CHAT_MESSAGE__TYPE  + "=" + MessageType.GENERAL.getMessageType() +
                " OR " + TChatMessage.CHAT_MESSAGE__TYPE + "=" + MessageType.FILE_TRANSFER.getMessageType() + ")" +
                " ORDER BY MESSAGES." + TChatMessage.CHAT_MESSAGE__TIMESTAMP + " DESC " +
                " LIMIT 20 ) AS LAST_MESSAGES" +
                " ORDER BY LAST_MESSAGES." + TChatMessage.CHAT_MESSAGE__TIMESTAMP + " ASC";
    }

    public static String getChatMessageForUUID(String uuid, String chatMessageId){

        // A row matches when its stored uuid contains the argument anywhere (LIKE with % on both
        // sides), its local id equals chatMessageId, and its type is GENERAL. File-transfer rows
        // never match.
        return "SELECT * " +
                " FROM " + TChatMessage.TABLE_NAME + " as MESSAGES " +
                " WHERE " +
                " MESSAGES." + TChatMessage.CHAT_MESSAGE__UUID + " like '%" + uuid + "%' " +
                "and MESSAGES." + TChatMessage.TABLE_ID  + " = " + chatMessageId +
                " AND MESSAGES." + TChatMessage.CHAT_MESSAGE__TYPE  + "=" + MessageType.GENERAL.getMessageType();
    }

    public static String getChatMessageForMessageRemoteIdQuery(String remoteId){

        // Matches the exact remote id, keeping only GENERAL and FILE_TRANSFER rows.
        return "SELECT * " +
                " FROM " + TChatMessage.TABLE_NAME + " as MESSAGES " +
                " WHERE " +
                " MESSAGES." + TChatMessage.CHAT_MESSAGE__REMOTE_ID + " = " + remoteId +
                " AND (MESSAGES." + TChatMessage.CHAT_MESSAGE__TYPE  + "=" + MessageType.GENERAL.getMessageType() +
                " OR " + TChatMessage.CHAT_MESSAGE__TYPE + "=" + MessageType.FILE_TRANSFER.getMessageType() + ")";

    }

    public static String getAllUnreadChatMessages(){

        // The literal 0 has to agree with ChatMessage.MESSAGE_UNSEEN, which saveValues writes for
        // unseen messages. Unread results cover only GENERAL and FILE_TRANSFER rows.
        return "SELECT * " +
                " FROM " + TChatMessage.TABLE_NAME + " as MESSAGES " +
                " WHERE " +
                " MESSAGES." + TChatMessage.CHAT_MESSAGE__SEEN + " = 0" +
                " AND (MESSAGES." + TChatMessage.CHAT_MESSAGE__TYPE  + "=" + MessageType.GENERAL.getMessageType() +
                " OR " + TChatMessage.CHAT_MESSAGE__TYPE + "=" + MessageType.FILE_TRANSFER.getMessageType() + ")";

    }


    public static long decryptAndCreateChatMessage(ChatMessage chatMessage, String senderPublicKey, Context context){
        String chatMessageText = chatMessage.getText();
        KeyProvider keyProvider = new KeyProvider();
        String decryptedMessage = keyProvider.decryptTextMessageRalviZo(chatMessageText, senderPublicKey, context);
        // The caller's ChatMessage is changed in place, so after the call it holds the decrypted
        // text, and that text is what createChatMessage stores.
        chatMessage.setText(decryptedMessage);

        return createChatMessage(chatMessage);
    }

    public static long createChatMessage(ChatMessage message) {
        Context context = Session.getInstance().getApplication().getApplicationContext();

        message.setType(message.getType());

        // saveValues keeps only the uuid from its first '-', so the message uuid must contain a
        // '-' or this throws before anything reaches the provider.
        Uri uri = context.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__CREATE, saveValues(message));
        // The new row id is the last segment of the returned URI. A null URI gives -1, and
        // ContentUris.parseId also gives -1 when the URI has no last segment.
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    public static long createFileChatMessage(ChatMessage message) {
        Context context = Session.getInstance().getApplication().getApplicationContext();

        message.setType(message.getType());

        // Unlike createChatMessage, this always stores the type as FILE_TRANSFER and stores the
        // uuid whole, through saveFileMessageValues.
        Uri uri = context.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__CREATE, saveFileMessageValues(message));
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    public static Cursor getChatMessageForMessageRemoteId(String remoteId){
        Context mContext = Session.getInstance().getApplication().getApplicationContext();
        String[] selectionArgs = new String[]{remoteId};
        // The caller owns the returned Cursor and must close it, and ContentResolver.query may
        // also return null.
        return mContext.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE_GET_ALL_FOR_MESSAGE_REMOTE_ID, TChatMessage.projection, null, selectionArgs, null);
    }

    public static void updateChatMessageStateByMessageRemoteId(String messageRemoteId, int newStatus) {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();
        // The remote id is bound to the ? placeholder. The row count the provider reports is only
        // logged.
        int result = mContext.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__UPDATE_MESSAGE_STATE, updateStateValues(newStatus), TChatMessage.CHAT_MESSAGE__REMOTE_ID + " = ?", new String[]{messageRemoteId});
        Log.i(":)", String.valueOf(result));
    }

    public static void updateMessageAfterSending(long chatMessageLocalId, String remoteId, int newState, String uuid, MessageState messageState) {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();
        // Rows are matched by local row id, the value createChatMessage returned. The state column
        // is written from messageState.ordinal(), so reordering the MessageState constants changes
        // what stored numbers mean.
        mContext.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__UPDATE_MESSAGE_STATE, updateMessageAfterSendingValues(newState,remoteId,uuid, messageState),
                TChatMessage.TABLE_ID + "=" + chatMessageLocalId, null);
    }

    public static void updateFileMessageAfterSending(String remoteId, int newState, String uuid, MessageState messageState, String text) {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();

        // All whitespace is removed before the uuid is stored and matched, so "ab cd" becomes
        // "abcd". A null uuid throws here.
        uuid = uuid.replaceAll("\\s+","");

        // Rows are found by the remote-id column containing the cleaned uuid. Every matched row
        // gets the new remote id, uuid, state and text in one update.
        mContext.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__UPDATE_MESSAGE_STATE, updateMessageAfterSendingValues(newState,remoteId,uuid, messageState, text),
                TChatMessage.CHAT_MESSAGE__REMOTE_ID + " like ?", new String[]{"%" + uuid + "%"});
    }

    public static void updateChatRoomMessageToSeen(long chatRoomRemoteId){
        Context mContext = Session.getInstance().getApplication().getApplicationContext();

        // Every message of the room is marked seen, whatever its type. No selection arguments are
        // used because the room id is written into the where text.
        mContext.getContentResolver().update(
                DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__UPDATE_MESSAGE_SEEN,
                updateSeenValues(ChatMessage.MESSAGE_SEEN),
                TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID + " = " + chatRoomRemoteId,
                null
        );
    }

    private static void deleteAllMessagesForUser(Long chatUserRemoteId) {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();

        // Removes this user's messages in every room. A null id renders as =null, which SQL never
        // matches, so nothing is deleted.
        mContext.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__DELETE_ALL_FOR_CHAT_USER, TChatMessage.CHAT_MESSAGE__CHAT_USER__REMOTE_ID + "=" + chatUserRemoteId, null);
    }

    public static void deleteAllMessagesForRoom(Long chatRoomRemoteId) {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();

        // Removes the room's messages of every type. As with the user variant, a null id matches
        // no rows.
        mContext.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__DELETE_ALL_FOR_CHAT, TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID + "=" + chatRoomRemoteId, null);
    }



    private static ContentValues saveValues(ChatMessage chatMessage) {
        ContentValues values = new ContentValues();
        values.put(TChatMessage.CHAT_MESSAGE__REMOTE_ID, chatMessage.getRemoteId());
        values.put(TChatMessage.CHAT_MESSAGE__TEXT, chatMessage.getText());
        // getTimestamp() must be non-null, and the column holds the millisecond value from
        // getTime().
        values.put(TChatMessage.CHAT_MESSAGE__TIMESTAMP, chatMessage.getTimestamp().getTime());
        values.put(TChatMessage.CHAT_MESSAGE__TYPE, chatMessage.getType());
        // Turns the boolean seen flag into the ChatMessage.MESSAGE_SEEN or MESSAGE_UNSEEN number
        // that getAllUnreadChatMessages and updateChatRoomMessageToSeen compare against.
        values.put(TChatMessage.CHAT_MESSAGE__SEEN, chatMessage.getSeen() ? ChatMessage.MESSAGE_SEEN : ChatMessage.MESSAGE_UNSEEN);
        values.put(TChatMessage.CHAT_MESSAGE__STATE, chatMessage.getState());
        // Only the part of the UUID from its first '-' on is stored
        values.put(TChatMessage.CHAT_MESSAGE__UUID, chatMessage.getUuid().substring(chatMessage.getUuid().indexOf("-")));
        values.put(TChatMessage.CHAT_MESSAGE__CHAT_USER__REMOTE_ID, chatMessage.getChatUserRemoteId());
        values.put(TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID, chatMessage.getChatRoomRemoteId());
        return values;
    }

    private static ContentValues saveFileMessageValues(ChatMessage chatMessage) {
        ContentValues values = new ContentValues();
        values.put(TChatMessage.CHAT_MESSAGE__REMOTE_ID, chatMessage.getRemoteId());
        values.put(TChatMessage.CHAT_MESSAGE__TEXT, chatMessage.getText());
        values.put(TChatMessage.CHAT_MESSAGE__TIMESTAMP, chatMessage.getTimestamp().getTime());
        // The type is fixed to FILE_TRANSFER regardless of getType(), and the uuid below is stored
        // unshortened.
        values.put(TChatMessage.CHAT_MESSAGE__TYPE, MessageType.FILE_TRANSFER.getMessageType());
        values.put(TChatMessage.CHAT_MESSAGE__SEEN, chatMessage.getSeen() ? ChatMessage.MESSAGE_SEEN : ChatMessage.MESSAGE_UNSEEN);
        values.put(TChatMessage.CHAT_MESSAGE__STATE, chatMessage.getState());
        values.put(TChatMessage.CHAT_MESSAGE__UUID, chatMessage.getUuid());
        values.put(TChatMessage.CHAT_MESSAGE__CHAT_USER__REMOTE_ID, chatMessage.getChatUserRemoteId());
        values.put(TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID, chatMessage.getChatRoomRemoteId());
        return values;
    }

    private static ContentValues updateStateValues(int state) {
        ContentValues values = new ContentValues();
        values.put(TChatMessage.CHAT_MESSAGE__STATE, state);
        return values;
    }

    private static ContentValues updateMessageAfterSendingValues(int newState, String remoteId, String uuid, MessageState messageState) {
        ContentValues values = new ContentValues();
        values.put(TChatMessage.CHAT_MESSAGE__REMOTE_ID, remoteId);
        values.put(TChatMessage.CHAT_MESSAGE__UUID, uuid);
        // Only remote id, uuid and state are written, so text, timestamp, seen flag and owner ids
        // keep their stored values.
        values.put(TChatMessage.CHAT_MESSAGE__STATE, messageState.ordinal());
        return values;
    }

    private static ContentValues updateMessageAfterSendingValues(int newState, String remoteId, String uuid, MessageState messageState, String text) {
        ContentValues values = new ContentValues();
        values.put(TChatMessage.CHAT_MESSAGE__REMOTE_ID, remoteId);
        values.put(TChatMessage.CHAT_MESSAGE__UUID, uuid);
        values.put(TChatMessage.CHAT_MESSAGE__STATE, messageState.ordinal());
        // Writes the same three columns as the four-argument builder, plus the message text.
        values.put(TChatMessage.CHAT_MESSAGE__TEXT, text);
        return values;
    }

    private static ContentValues updateSeenValues(int seen) {
        ContentValues values = new ContentValues();
        values.put(TChatMessage.CHAT_MESSAGE__SEEN, seen);
        return values;
    }

    public static void deleteAllChatRoomMessages() {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();

        // No selection is passed, so the provider gets the DELETE_ALL_FOR_CHAT URI with no filter.
        // deleteAllMessagesForRoom uses the same URI with a room filter.
        mContext.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__DELETE_ALL_FOR_CHAT, null, null);
    }
}
