/*
 * Reads and writes chat user rows through the content resolver, taking the application context
 * from the Session singleton in each method. Some methods only build SQL strings, while others
 * query a per-room or per-user URI and either return the Cursor or read one column from it. Two
 * saveValues overloads feed the writes: one maps a whole ChatUser for inserts, the other only the
 * key pair for updateChatUserKeys. Every delete uses the same provider URI and differs only in its
 * selection.
 */
package com.ralvizo.chat.database.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvizo.chat.chat_data.UserType;
import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.object.ChatUser;
import com.ralvizo.chat.database.tables.TChatRoomUser;
import com.ralvizo.chat.database.tables.TChatUser;
import com.ralvizo.chat.shared.Session;

public class QChatUser {

	/**
	 * The local user is matched by the ordinal of UserType.LOCAL_USER, so reordering that enum's
	 * constants changes which stored type value the query looks for.
	 */
	private static String getLocalChatUserQuery() {
		String query = "SELECT * " +
				"FROM " + TChatUser.TABLE_NAME + " AS chatUsers ";
		query += "\n WHERE " + TChatUser.CHAT_USER__TYPE + "= " + UserType.LOCAL_USER.ordinal();
		return query;
	}

	/**
	 * return all not local users for a specific chat room
	 *
	 * @param chatRoomRemoteId
	 */
	public static String getAllChatUsersForChatRoom(String chatRoomRemoteId) {

		String query = "SELECT * " +
				"FROM " + TChatUser.TABLE_NAME + " AS chatUsers \n ";
		query += "JOIN " + TChatRoomUser.TABLE_NAME + " AS chatRoomUsers \n ";
		query += "ON " + TChatUser.CHAT_USER__REMOTE_ID + "=" + TChatRoomUser.CHAT_ROOM_USER__CHAT_USER__REMOTE_ID + "\n ";
		// single quotes are doubled so the id cannot end the SQL literal
		query += "WHERE chatRoomUsers." + TChatRoomUser.CHAT_ROOM_USER__CHAT_ROOM__REMOTE_ID + "= '" + String.valueOf(chatRoomRemoteId).replace("'", "''") + "' AND chatUsers." + TChatUser.CHAT_USER__TYPE + " != 0";

		return query;
	}

	/**
	 * Uses the same per-room URI as QChatRoomUser, with the room id as the only argument. When the
	 * cursor has rows, a non-null nickname is returned in place of the name. A null id or an empty
	 * result returns null.
	 */
	public static String getChatUserNameForChatRoom(Integer chatRoomRemoteId) {
		String chatUser = null;

		if (chatRoomRemoteId != null) {
			final Context ctx = Session.getInstance().getApplication().getApplicationContext();
			final Cursor cursor = ctx.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM_USER__GET_ALL_FOR_CHAT_ROOM, TChatUser.projection, null, new String[]{String.valueOf(chatRoomRemoteId)}, null, null);

			if (cursor.getCount() > 0) {
				final String name = cursor.getString(cursor.getColumnIndex(TChatUser.CHAT_USER__NAME));
                String nick = cursor.getString(cursor.getColumnIndex(TChatUser.CHAT_USER__NICK_NAME));
                if (nick != null) {
					chatUser = nick;
				} else {
					chatUser = name;
				}
			}
		}

		return chatUser;
	}

    /**
     * returns the next chat user key for the given chat room
     * @param chatRoomRemoteId
     */
    public static String getNextChatUserPublicKeyForChatRoom(Integer chatRoomRemoteId) {
        String key = null;

        if (chatRoomRemoteId != null) {
            final Context ctx = Session.getInstance().getApplication().getApplicationContext();
            final Cursor cursor = ctx.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM_USER__GET_ALL_FOR_CHAT_ROOM, TChatUser.projection, null, new String[]{String.valueOf(chatRoomRemoteId)}, null, null);

            // Returns null for a null id or an empty result. Otherwise it returns the public key
            // column, which the schema allows to be null.
            if (cursor.getCount() > 0) {
                key = cursor.getString(cursor.getColumnIndex(TChatUser.CHAT_USER__LOCAL_USER__PUBLIC_KEY));
            }
        }

        return key;
    }

	/**
	 * Unlike the per-room reads, this query has an explicit remote-id selection. A null id returns
	 * a null Cursor, so callers must check for it and must close any Cursor they receive.
	 */
	public static Cursor getChatUserByChatUserRemoteId(Integer chatUserRemoteId) {
		Cursor req = null;

		if (chatUserRemoteId != null) {
			final Context ctx = Session.getInstance().getApplication().getApplicationContext();
			req = ctx.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_USER__GET_CHAT_USER_BY_CHAT_USER_REMOTE_ID, TChatUser.projection, TChatUser.CHAT_USER__REMOTE_ID + "=?", new String[]{String.valueOf(chatUserRemoteId)}, null, null);
		}

		return req;
	}

	public static Cursor getLocalChatUser() {
		/**
		 * Get global context
		 */
		final Context ctx = Session.getInstance().getApplication().getApplicationContext();

		// The whole SELECT text from getLocalChatUserQuery goes in the selection slot with no
		// arguments, and the provider behind the GET_LOCAL URI decides how to use it.
		return ctx.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_USER__GET_LOCAL, TChatUser.projection, getLocalChatUserQuery(), null, null);
	}

	public static void createChatUser(ChatUser user) {

		// A null user is ignored. saveValues never sets the nickname, so new rows start with a
		// NULL nickname.
		if (user != null) {
			/**
			 * Get global context
			 */
			final Context ctx = Session.getInstance().getApplication().getApplicationContext();

			/**
			 * Create a new chat user entry
			 */
			ctx.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CHAT_USER__CREATE, saveValues(user));
		}
	}

	public static void updateNickName(Integer chatUserRemoteId, String nickName) {
		/**
		 * Get global context
		 */
		final Context ctx = Session.getInstance().getApplication().getApplicationContext();

        String selection = TChatUser.CHAT_USER__REMOTE_ID + " =?";

        String[] args = new String[] { String.valueOf(chatUserRemoteId) };

        ContentValues values = new ContentValues();

        // The empty-string check returns before any write, so "" leaves the stored nickname
        // unchanged. Null is not caught and is written, which clears the nickname.
        if ("".equals(nickName)) return;

        values.put(TChatUser.CHAT_USER__NICK_NAME, nickName);

        ctx.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__CHAT_USER__UPDATE_CHAT_USER, values, selection, args);
	}

	private static ContentValues saveValues(ChatUser chatUser) {
		final ContentValues values = new ContentValues();

		values.put(TChatUser.CHAT_USER__REMOTE_ID, chatUser.getRemoteId());
		values.put(TChatUser.CHAT_USER__LOCAL_USER__ID, chatUser.getRemoteUserId());
		values.put(TChatUser.CHAT_USER__TYPE, chatUser.getType());
		values.put(TChatUser.CHAT_USER__UUID, chatUser.getUuid());
		values.put(TChatUser.CHAT_USER__NAME, chatUser.getName());
		// The private key is not in this map; only updateChatUserKeys sets it, through the other
		// overload.
		values.put(TChatUser.CHAT_USER__LOCAL_USER__PUBLIC_KEY, chatUser.getPublicKey());

		return values;
	}

	private static ContentValues saveValues(String publicKey, String privateKey) {
		final ContentValues values = new ContentValues();

		values.put(TChatUser.CHAT_USER__LOCAL_USER__PUBLIC_KEY, publicKey);
		values.put(TChatUser.CHAT_USER__LOCAL_USER__PRIVATE_KEY, privateKey);

		return values;
	}

	public static void deleteAllChatUsers() {
		/**
		 * Get global context
		 */
		final Context ctx = Session.getInstance().getApplication().getApplicationContext();

		// With a null selection every chat user row is removed, the local user included.
		// deleteAllChatUsersWithoutLocalUser keeps that row.
		ctx.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_USER__DELETE_FOR_CHAT_ROOM, null, null);
	}

	public static void deleteAllChatUserByChatUserRemoteId(String chatUserId) {
		/**
		 * Get global context
		 */
		final Context ctx = Session.getInstance().getApplication().getApplicationContext();

		ctx.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_USER__DELETE_FOR_CHAT_ROOM, TChatUser.CHAT_USER__REMOTE_ID + "=?", new String[]{chatUserId});
	}

	public static void deleteAllChatUsersWithoutLocalUser() {
        /**
         * Get global context
         */
        final Context ctx = Session.getInstance().getApplication().getApplicationContext();

		// Keeps the local user by deleting only rows whose type differs from the ordinal of
		// LOCAL_USER.
		ctx.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_USER__DELETE_FOR_CHAT_ROOM, TChatUser.CHAT_USER__TYPE + " <> ?", new String[]{String.valueOf(UserType.LOCAL_USER.ordinal())});
	}

	/**
	 * update chat user keys
	 * @param localUserRemoteId
	 * @param publicKey
	 * @param privateKey
	 */
	public static void updateChatUserKeys(Integer localUserRemoteId, String publicKey, String privateKey) {
		/**
		 * Get global context
		 */
		final Context ctx = Session.getInstance().getApplication().getApplicationContext();

		// Rows are matched on the remote id, and SQLite treats "==" as "=". Both key columns are
		// overwritten, so passing null for either one clears it.
		ctx.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__CHAT_USER__UPDATE_CHAT_USER, saveValues(publicKey, privateKey), TChatUser.CHAT_USER__REMOTE_ID + " == ?", new String[]{String.valueOf(localUserRemoteId)});
	}
}
