/*
 * Wraps the content resolver for the room membership table, which pairs a chat user remote id with
 * a chat room remote id. Every method gets the application context from the Session singleton, so
 * Session must already hold an application. Reads return a CursorLoader or a yes/no answer from
 * the provider's per-room URI. Inserts build ContentValues through saveValues. Deletes narrow rows
 * by room, by user and room, or not at all.
 */
package com.ralvizo.chat.database.queries;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.object.ChatRoom;
import com.ralvizo.chat.database.object.ChatRoomUser;
import com.ralvizo.chat.database.object.ChatUser;
import com.ralvizo.chat.database.tables.TChatRoomUser;
import com.ralvizo.chat.database.tables.TChatUser;
import com.ralvizo.chat.shared.Session;

public class QChatRoomUser {

	/**
	 * Returns null for a null id, so callers must check before using the loader. Otherwise the
	 * room id is the only selection argument, with a null selection, so the provider behind that
	 * URI decides how rows are matched.
	 */
	public static CursorLoader getAllChatRoomUsersForChatRoom(Long chatRoomRemoteId) {
		CursorLoader req = null;

		if (chatRoomRemoteId != null) {
			final Context ctx = Session.getInstance().getApplication().getApplicationContext();
			req = new CursorLoader(ctx, DatabaseContentProvider.CONTENT_URI__CHAT_ROOM_USER__GET_ALL_FOR_CHAT_ROOM, TChatUser.projection, null, new String[]{String.valueOf(chatRoomRemoteId)}, null);
		}

		return req;
	}

	/**
	 * There is no null check here: a null id becomes the text "null" through String.valueOf and is
	 * sent as the argument.
	 */
	public static boolean chatRoomHasUsers(Long chatRoomRemoteId) {
		final Context ctx = Session.getInstance().getApplication().getApplicationContext();

		final Cursor cursor = ctx.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM_USER__GET_ALL_FOR_CHAT_ROOM, TChatUser.projection, null, new String[]{String.valueOf(chatRoomRemoteId)}, null);

		return cursor.getCount() > 0;
	}

	/**
	 * chatRoom must be non-null because its remote id is read without a check. A null chatUser
	 * skips the insert.
	 */
	public static void createChatRoomUser(ChatRoom chatRoom, ChatUser chatUser) {
		if (chatUser != null) {
			final ChatRoomUser user;
			final Context ctx = Session.getInstance().getApplication().getApplicationContext();

			/**
			 * Create Mapping Table Entry
			 */
			user = new ChatRoomUser(chatUser.getRemoteId(), chatRoom.getRemoteId());
			ctx.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM_USER__CREATE, saveValues(user));
		}
	}

	/**
	 * Does the same insert as the ChatUser overload, but the bare Integer id is widened with
	 * longValue before the row object is built.
	 */
	public static void createChatRoomUser(ChatRoom chatRoom, Integer chatUserRemoteId) {
		if (chatUserRemoteId != null) {
			final ChatRoomUser user;
			final Context ctx = Session.getInstance().getApplication().getApplicationContext();

			/**
			 * Create Mapping Table Entry
			 */
			user = new ChatRoomUser(chatUserRemoteId.longValue(), chatRoom.getRemoteId());
			ctx.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM_USER__CREATE, saveValues(user));
		}
	}

	private static ContentValues saveValues(ChatRoomUser chatRoomUser) {
		final ContentValues values = new ContentValues();

		values.put(TChatRoomUser.CHAT_ROOM_USER__CHAT_ROOM__REMOTE_ID, chatRoomUser.getChatRoomRemoteId());
		values.put(TChatRoomUser.CHAT_ROOM_USER__CHAT_USER__REMOTE_ID, chatRoomUser.getChatUserRemoteId());

		return values;
	}

    /**
     * Delete chatRoomUsers by a specific chatRoom id
     * @param chatRoomId
     */
    public static void deleteChatRoomUserByChatRoomId(Long chatRoomId) {
        final Context ctx = Session.getInstance().getApplication().getApplicationContext();

        // The id is not null-checked, so a null id is sent as the text "null".
        ctx.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM_USER__DELETE, TChatRoomUser.CHAT_ROOM_USER__CHAT_ROOM__REMOTE_ID + "=?", new String[]{String.valueOf(chatRoomId)});
    }

    /**
     * deletes all chat room users
     */
    public static void deleteAllChatRoomUsers() {
        final Context ctx = Session.getInstance().getApplication().getApplicationContext();

        // A null selection and null arguments remove every mapping row, for every room.
        ctx.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM_USER__DELETE, null, null);
    }

	public static void deleteChatRoomUser(Long chatUserRemoteId, Long chatRoomId) {

		/**
		 * Get global context
		 */
		final Context ctx = Session.getInstance().getApplication().getApplicationContext();

		// Both ids are required, and nothing is deleted if either is null. The table has no UNIQUE
		// constraint on the pair, so this removes every copy of a repeated user-room pair.
		if (chatUserRemoteId != null && chatRoomId != null) {
			ctx.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM_USER__DELETE, TChatRoomUser.CHAT_ROOM_USER__CHAT_USER__REMOTE_ID + "=? AND " + TChatRoomUser.CHAT_ROOM_USER__CHAT_ROOM__REMOTE_ID + "=?", new String[]{String.valueOf(chatUserRemoteId), String.valueOf(chatRoomId)});
		}
	}

    /**
     * Returns SQL text rather than running a query; the statement selects every column of every
     * chat user row.
     */
    public static String getAllChatRoomUsersForChatRoom(String chatRoomId) {


        return "SELECT * " +
                "FROM " + TChatUser.TABLE_NAME;
    }
}
