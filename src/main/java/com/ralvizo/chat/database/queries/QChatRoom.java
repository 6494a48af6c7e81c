/*
 * Writes and reads chat rooms in local storage. Rooms are inserted through
 * DatabaseContentProvider, sometimes followed by membership rows created through QChatRoomUser.
 * Raw SQL strings cover table__chat_room, table__chat_room_user and the message table. The
 * String-returning methods only produce query text, while the Cursor-returning ones run a provider
 * query whose Cursor the caller must close. Room creation always inserts the room row before any
 * membership row, and each call takes the application Context from the Session singleton.
 */
package com.ralvizo.chat.database.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.object.ChatRoom;
import com.ralvizo.chat.database.object.ChatUser;
import com.ralvizo.chat.database.tables.TChatMessage;
import com.ralvizo.chat.database.tables.TChatRoom;
import com.ralvizo.chat.shared.Session;

import java.util.ArrayList;
import java.util.List;

public class QChatRoom {

    /**
     * Creates chat room.
     *
     * @param chatRoom Contains detail for {@link ChatRoom}
     */
    public static void createChatRoomOnly(ChatRoom chatRoom) {
        // A null room is ignored: nothing is inserted and no error is raised.
        if (chatRoom != null) {
            Context mContext = Session.getInstance().getApplication().getApplicationContext();
            mContext.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__CREATE, saveValues(chatRoom));
        }
    }

    /**
     * Creates {@link ChatRoom} with given {@link ChatUser}s.
     *
     * @param chatRoom       Contains detail for {@link ChatRoom}
     * @param chatUserList   List of {@link ChatUser}s to assign to the room.
     * @param currentUser    {@link ChatUser} assigned to the room before the others.
     */
    public static void createChatRoomWithUsers(ChatRoom chatRoom, List<ChatUser> chatUserList, ChatUser currentUser) {
        if (chatRoom != null) {
            Context mContext = Session.getInstance().getApplication().getApplicationContext();
            // The room row goes in first, then memberships. Rooms link to table__chat_room_user
            // through chat_room__remote_id, as the join in getChatRoomWithRemoteUser shows.
            mContext.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__CREATE, saveValues(chatRoom));

            // The current user becomes a member before the listed users. If currentUser also
            // appears in chatUserList, createChatRoomUser runs twice for them. A null list throws
            // after the room row already exists.
            QChatRoomUser.createChatRoomUser(chatRoom, currentUser);

            for (ChatUser user : chatUserList) {
                QChatRoomUser.createChatRoomUser(chatRoom, user);
            }
        }
    }

    public static void createChatRoomWithUsers(ChatRoom chatRoom, ArrayList<ChatUser> selectedChatUsers) {
        if (chatRoom != null) {
            Context mContext = Session.getInstance().getApplication().getApplicationContext();
            mContext.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__CREATE, saveValues(chatRoom));

            // Unlike the three-argument overload, no separate current user is added; only the
            // selected users become members.
            for (ChatUser user : selectedChatUsers) {
                QChatRoomUser.createChatRoomUser(chatRoom, user);
            }
        }
    }

    /**
     * Creates {@link ChatRoom} with Users with the given IDs.
     *
     * @param chatRoom       Contains detail for {@link ChatRoom}
     * @param chatUserIdList IDs of the users to assign to the room.
     */
    public static void createChatRoomWithUserIds(ChatRoom chatRoom, ArrayList<Integer> chatUserIdList) {
        if (chatRoom != null) {
            Context mContext = Session.getInstance().getApplication().getApplicationContext();
            mContext.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__CREATE, saveValues(chatRoom));

            for (Integer userId : chatUserIdList) {
                // Each Integer goes to the id-taking createChatRoomUser overload, in list order.
                QChatRoomUser.createChatRoomUser(chatRoom, userId);
            }
        }
    }

    /**
     * @param chatUserRemoteId Search according to ChatUser remote_id
     * @return chat room according to given ChatUser
     */
    public static Cursor getChatRoomByRemoteUser(String chatUserRemoteId) {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();
        // The remote id reaches the provider only as a selection argument, and the caller must
        // close the returned Cursor.
        String[] selectionArgs = new String[]{chatUserRemoteId};
        return mContext.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__GET_ACCORDING_TO_REMOTE_USER, TChatRoom.projection, null, selectionArgs, null);
    }

    public static Cursor getChatRoomByChatRoomRemoteId(String chatRoomRemoteId) {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();
        String[] selectionArgs = new String[]{chatRoomRemoteId};
        return mContext.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__GET_ACCORDING_TO_CHAT_ROOM_REMOTE_ID, TChatRoom.projection, null, selectionArgs, null);
    }

    /**
     * @return SQL String to get {@link ChatRoom} according to given ChatUser; the user ID is its
     * one parameter.
     */
    public static String getChatRoomWithRemoteUser() {
        // LIMIT 1 with no ORDER BY, so a user in several rooms gets one of them in no defined
        // order. Each row carries both room and membership columns.
        return
                "SELECT * " +
                        " FROM table__chat_room as chatroom " +
                        " JOIN table__chat_room_user as chatUser " +
                        " ON chatroom.chat_room__remote_id = chatUser.chat_room_user__chat_room__remote_id" +
                        " WHERE " + "chatUser.chat_room_user__chat_user__remote_id = ?" +
                        " LIMIT 1";
    }

    /**
     * @return SQL String to get the chat room according to its remote ID, its one parameter.
     */
    public static String getChatRoomByChatRoomRemoteIdQuery() {
        return
                "SELECT * " +
                        " FROM table__chat_room as chatroom " +
                        " WHERE " + "chatroom.chat_room__remote_id = ?" +
                        " LIMIT 1";
    }

    /**
     * @return {@link String} containing SQL to get all {@link ChatRoom}s with their Messages.
     */
    public static String getAllChatRoomsWithMessages() {
        // Lists every room with its newest GENERAL or FILE_TRANSFER message. The innermost query
        // groups those messages by room and takes the highest timestamp as
        // NEWEST_MESSAGE_IN_ROOM_TIME. The middle join then picks the rows with that timestamp,
        // and the LEFT JOIN keeps rooms without any, with null message columns. Example: GENERAL
        // at 100 and 250 plus LAST_SEEN at 300 gives a maximum of 250, so that message is
        // attached. Two messages sharing the newest timestamp give their room two rows, and in
        // SQLite the DESC order puts message-less rooms last.
        return
                "SELECT * FROM " +
                        "table__chat_room r " +
                        "LEFT JOIN (" +
                        " SELECT * FROM " + TChatMessage.TABLE_NAME + " mes " +
                        " INNER JOIN " +
                        " (" +
                        " SELECT *, " +
                        " MAX(" + TChatMessage.CHAT_MESSAGE__TIMESTAMP + ") as NEWEST_MESSAGE_IN_ROOM_TIME" +
                        " FROM " +
                        TChatMessage.TABLE_NAME + " m " +
                        " WHERE (" +
                        TChatMessage.CHAT_MESSAGE__TYPE + " = " + MessageType.GENERAL.getMessageType() +
                        " OR " + TChatMessage.CHAT_MESSAGE__TYPE + " = " + MessageType.FILE_TRANSFER.getMessageType() +
                        ") " +
                        "GROUP BY m." + TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID +
                        " ) MESSAGES" +
                        " ON mes." + TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID + " = MESSAGES." + TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID +
                        " AND mes." + TChatMessage.CHAT_MESSAGE__TIMESTAMP + "=MESSAGES.NEWEST_MESSAGE_IN_ROOM_TIME" +
                        " AND (" +
                        "mes." + TChatMessage.CHAT_MESSAGE__TYPE + "=" + MessageType.GENERAL.getMessageType() +
                        " OR mes." + TChatMessage.CHAT_MESSAGE__TYPE + "=" + MessageType.FILE_TRANSFER.getMessageType() +
                        ")" +
                        " ) messages" +
                        " ON r.chat_room__remote_id= messages." + TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID +
                        " ORDER BY messages." + TChatMessage.CHAT_MESSAGE__TIMESTAMP + " DESC "
                ;
    }

    /**
     * @param remoteId Chat Room remote ID
     */
    public static void deleteChatRoomByRemoteId(Long remoteId) {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();

        // Only the room table URI is addressed here, with the id written into the where text; a
        // null id renders as =null and matches nothing.
        mContext.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__DELETE, TChatRoom.CHAT_ROOM__REMOTE_ID + "=" + remoteId, null);
    }

    public static void deleteChatRoomByLocalId(Long localId) {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();

        // Matches on the local row id instead of the remote id, through the same delete URI.
        mContext.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__DELETE, TChatRoom.TABLE_ID + "=" + localId, null);
    }

    public static void deleteAllChatRooms() {
        Context mContext = Session.getInstance().getApplication().getApplicationContext();

        // No filter is given, so what gets removed is decided by the provider's DELETE_ALL URI.
        mContext.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__DELETE_ALL, null, null);
    }

    /**
     * Gets all {@link ChatRoom}s created in the local DB.
     *
     * @return SQL {@link String} to get all {@link ChatRoom}s.
     */
    public static String getAllChatRooms() {
        return
                "SELECT * " +
                        " FROM table__chat_room"
                ;
    }

    private static ContentValues saveValues(ChatRoom chatRoom) {
        // No local id is put, and name, remote id, type and uuid are copied from the ChatRoom as
        // they are.
        ContentValues values = new ContentValues();
        values.put(TChatRoom.CHAT_ROOM__NAME, chatRoom.getName());
        values.put(TChatRoom.CHAT_ROOM__REMOTE_ID, chatRoom.getRemoteId());
        values.put(TChatRoom.CHAT_ROOM__TYPE, chatRoom.getType());
        values.put(TChatRoom.CHAT_ROOM__UUID, chatRoom.getUuid());
        return values;
    }
}
