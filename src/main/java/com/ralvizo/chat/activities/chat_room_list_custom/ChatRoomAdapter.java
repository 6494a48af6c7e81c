/*
 * Concrete chat room list adapter that passes both cursor constructors straight to
 * ChatRoomAdapterBase and supplies the two row hooks that the base class declares.
 */
package com.ralvizo.chat.activities.chat_room_list_custom;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.ralvizo.chat.activities.chat_room_list.ChatRoomAdapterBase;

public class ChatRoomAdapter extends ChatRoomAdapterBase {

    public ChatRoomAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    public ChatRoomAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    protected Integer getRowLayout(Cursor cursor) {
        // Setup row layout here according to cursor
        return null;
    }

    @Override
    protected boolean showData(Cursor cursor, View convertView) {
        return false;
    }
}
