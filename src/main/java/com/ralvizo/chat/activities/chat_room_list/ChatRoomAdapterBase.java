/*
 * Backs a list of chat rooms with a cursor. newView picks the row layout and bindView fills the
 * row. For each row the subclass is asked first, through getRowLayout and showData. When it
 * declines, fillDefaultRow reads the room's remote id, stored name, and the newest message's type,
 * text and timestamp from the cursor's current row. The cursor is therefore expected to carry
 * those columns, because the getColumnIndex results are used without a check.
 */
package com.ralvizo.chat.activities.chat_room_list;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ralvizo.chat.R;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.chat.database.tables.TChatMessage;
import com.ralvizo.chat.database.tables.TChatRoom;
import com.ralvizo.shared.helpers.TimeHelper;

import java.util.Date;

/**
 * Base adapter for chat room rows, fed by the rooms-with-newest-message query. Subclasses may
 * pick the row layout and bind rows themselves; where they do not, the base inflates and binds
 * its default row: room name, newest message and its time.
 */
public abstract class ChatRoomAdapterBase extends CursorAdapter {

    private LayoutInflater mInflater;

    public ChatRoomAdapterBase(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        // The inflater is looked up once per adapter, so newView does not fetch it again for every
        // row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ChatRoomAdapterBase(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null or non-positive id from the subclass selects the default row layout. A layout the
     * subclass returns must hold the default row's ids whenever its showData returns false.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Integer rowLayout = getRowLayout(cursor);
        // Example: getRowLayout returning null or 0 inflates chat_room_list__row_layout, while a
        // positive resource id inflates that layout instead. Passing false for attachToRoot leaves
        // attaching the row to the list itself.
        if (rowLayout != null && rowLayout > 0) {
            return mInflater.inflate(rowLayout, parent, false);
        } else {
            return mInflater.inflate(R.layout.chat_room_list__row_layout, parent, false);
        }
    }

    /**
     * When the subclass has bound the row itself (showData returns true), the default binding is
     * skipped.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The subclass sees the row first, and its return value alone decides whether the default
        // fill runs. A subclass that binds only part of a row and returns false has its name,
        // message and time views overwritten by the defaults.
        if (!showData(cursor, view)) {
            fillDefaultRow(view, context, cursor);
        }
    }

    /**
     * Null or a value of 0 or below selects the default layout in newView.
     */
    protected abstract Integer getRowLayout(Cursor cursor);

    /**
     * @return true if the subclass bound the row; false lets the base bind its defaults
     */
    protected abstract boolean showData(Cursor cursor, View convertView);

    /**
     * The name is the other participant's, as the chat screen is titled; a room without mapped
     * users falls back to its stored name. A room without messages has null message columns and
     * shows no text or time.
     */
    private void fillDefaultRow(View view, Context context, Cursor cursor) {
        TextView nameTV = (TextView) view.findViewById(R.id.chat_room_list__row__name_TV);
        TextView lastMessageTV = (TextView) view.findViewById(R.id.chat_room_list__row__last_message_TV);
        TextView timeTV = (TextView) view.findViewById(R.id.chat_room_list__row__time_TV);

        // The remote id is read as an int and is used to look up the other participant's name for
        // this room.
        int chatRoomRemoteId = cursor.getInt(cursor.getColumnIndex(TChatRoom.CHAT_ROOM__REMOTE_ID));
        String name = QChatUser.getChatUserNameForChatRoom(chatRoomRemoteId);
        // TextUtils.isEmpty treats null and an empty string alike, so either one falls back to the
        // room's stored name.
        if (TextUtils.isEmpty(name)) {
            name = cursor.getString(cursor.getColumnIndex(TChatRoom.CHAT_ROOM__NAME));
        }
        nameTV.setText(name);

        int timestampIndex = cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TIMESTAMP);
        // The timestamp column marks whether the room has any message. Both texts are cleared here
        // because CursorAdapter recycles row views, and a reused row could still show another
        // room's values.
        if (cursor.isNull(timestampIndex)) {
            lastMessageTV.setText("");
            timeTV.setText("");
        } else {
            // File-transfer rows keep JSON in the text column, so a plain label stands for them.
            if (cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TYPE)) == MessageType.FILE_TRANSFER.getMessageType()) {
                lastMessageTV.setText(context.getResources().getString(R.string.chat_room_list__file_message));
            } else {
                lastMessageTV.setText(cursor.getString(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TEXT)));
            }

            // The timestamp column holds epoch milliseconds. Today's messages show the time only.
            Date date = new Date(cursor.getLong(timestampIndex));
            if (TimeHelper.isToday(date)) {
                timeTV.setText(TimeHelper.getTimeStringForUIWithoutSeconds(date));
            } else {
                timeTV.setText(TimeHelper.getDateTimeStringForUI(date));
            }
        }
    }
}
