/*
 * Holds one chat message in memory. It is built either from the current row of a cursor over the
 * message table or from explicit values. The seen flag is stored as an integer, 1 or 0, and is
 * read back as a Boolean. Both constructors leave id null, so only setId fills it.
 */
package com.ralvizo.chat.database.object;

import android.database.Cursor;

import com.ralvizo.chat.database.tables.TChatMessage;

import java.util.Date;

public class ChatMessage {

    /**
     * These are the stored values for seen. getSeen compares against MESSAGE_SEEN only, so any
     * stored value other than 1, such as 0 or 3, reads as false.
     */
    public static final int MESSAGE_SEEN = 1;
    public static final int MESSAGE_UNSEEN = 0;

    Long id;
    String remoteId;
    Integer type;
    Integer state;
    Integer seen;
    String uuid;
    String text;
    Date timestamp;
    Long chatUserRemoteId;
    Long chatRoomRemoteId;

    /**
     * Reads each field by column name from the row where the cursor currently sits. The cursor
     * must already be positioned on a row. The timestamp is not read here and stays null.
     */
    public ChatMessage(Cursor cursor) {
        remoteId = cursor.getString(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__REMOTE_ID));
        type = cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TYPE));
        state = cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__STATE));
        seen = cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__SEEN));
        uuid = cursor.getString(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__UUID));
        text = cursor.getString(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TEXT));
        chatUserRemoteId = cursor.getLong(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__CHAT_USER__REMOTE_ID));
        chatRoomRemoteId = cursor.getLong(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID));
    }

    /**
     * remoteId is a String, while the user and room remote ids it refers to are Longs.
     */
    public ChatMessage(String remoteId, Integer type, Integer state, Integer seen, String uuid, String text, Long chatUserRemoteId, Long chatRoomRemoteId, Date timestamp) {
        this.remoteId = remoteId;
        this.type = type;
        this.state = state;
        this.seen = seen;
        this.uuid = uuid;
        this.text = text;
        this.chatUserRemoteId = chatUserRemoteId;
        this.chatRoomRemoteId = chatRoomRemoteId;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getChatUserRemoteId() {
        return chatUserRemoteId;
    }

    public void setChatUserRemoteId(Long chatUserRemoteId) {
        this.chatUserRemoteId = chatUserRemoteId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Long getChatRoomRemoteId() {
        return chatRoomRemoteId;
    }

    public void setChatRoomRemoteId(Long chatRoomRemoteId) {
        this.chatRoomRemoteId = chatRoomRemoteId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * This unboxes seen, so seen must be non-null. For example, a cursor value of 1 gives true and
     * 0 gives false.
     */
    public Boolean getSeen() {
        return seen == MESSAGE_SEEN;
    }

    /**
     * A call with an int literal such as setSeen(1) resolves to this overload through boxing and
     * stores the value unchanged.
     */
    public void setSeen(Integer seen) {
        this.seen = seen;
    }

    /**
     * Maps true to 1 and false to 0. The comparison unboxes the argument, so it must be non-null.
     */
    public void setSeen(Boolean seen) {
        this.seen = (seen == true) ? MESSAGE_SEEN : MESSAGE_UNSEEN;
    }
}
