/*
 * Chooses a row view type for each message in a chat cursor. The choice depends on the sender's
 * user type and on whether the row sits at the new-message position. Along the way it records the
 * first unread row it meets. The layout and user-info hooks return null or false.
 */
package com.ralvizo.chat.activities.chat_custom;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.ralvizo.chat.activities.chat.ChatAdapterBase;
import com.ralvizo.chat.activities.chat.FileDownloadHandler;
import com.ralvizo.chat.chat_data.UserType;
import com.ralvizo.chat.database.object.ChatMessage;
import com.ralvizo.chat.database.tables.TChatMessage;

public class ChatAdapter extends ChatAdapterBase {

    //<editor-fold desc="Initialization">
    @SuppressWarnings("deprecation")
    public ChatAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @SuppressWarnings("deprecation")
    public ChatAdapter(Context context, Cursor c, boolean autoRequery, FileDownloadHandler fileDownloadHandler) {
        super(context, c, autoRequery, fileDownloadHandler);
    }
    //</editor-fold>

    //<editor-fold desc="Abstract implements">
    @Override
    protected Integer getRowLayout(ChatViewType viewType) {
        // Returns no layout id for any view type.
        return null;
    }

    @Override
    protected ChatViewType getItemType(Cursor cursor) {
        // The position is taken before any column reads, so it names the row being typed.
        int currentPosition = cursor.getPosition();

        // message type is read but not used
        cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TYPE));

        Integer messageIsReadInt = cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__SEEN));
        // Read by a literal column name rather than a TChatMessage constant.
        int typeInt = cursor.getInt(cursor.getColumnIndex("chat_user__type"));

        // The stored int is an ordinal index into UserType.values(), so stored numbers must match
        // the enum order; an out-of-range value throws ArrayIndexOutOfBoundsException.
        UserType userType = UserType.values()[typeInt];
        // Any value other than MESSAGE_SEEN counts as unread.
        Boolean messageIsRead = messageIsReadInt == ChatMessage.MESSAGE_SEEN;

        // Remember position of the first unread message
        if (!isSetFirstUnreadMessagePosition() && !messageIsRead) {
            setFirstUnreadMessagePosition(currentPosition);
        }

        // The row at the new-message position gets a NEW_SECTION variant, for example a local
        // user's row becomes NEW_SECTION_WITH_LOCAL_MESSAGE.
        if (currentPosition == getNewMessageFirstItemPosition()) {
            if (userType == UserType.LOCAL_USER) {
                return ChatViewType.NEW_SECTION_WITH_LOCAL_MESSAGE;
            }
            if (userType == UserType.REMOTE_USER) {
                return ChatViewType.NEW_SECTION_WITH_REMOTE_MESSAGE;
            }
            // Any user type other than local or remote is treated as a system message.
            return ChatViewType.NEW_SECTION_WITH_SYSTEM_MESSAGE;
        }
        if (userType == UserType.LOCAL_USER) {
            return ChatViewType.FIRST_LOCAL_PARTICIPANT_MESSAGE;
        }
        if (userType == UserType.REMOTE_USER) {
            return ChatViewType.FIRST_REMOTE_PARTICIPANT_MESSAGE;
        }
        // Outside the new-message position, the same user-type split falls through to
        // SYSTEM_MESSAGE for anything not local or remote.
        return ChatViewType.SYSTEM_MESSAGE;
    }

    /**
     * @param cursor
     * @return true if needs to show user info component from left side of item layout
     */
    @Override
    protected boolean showLocalUserInfo(Cursor cursor) {
        // Never shows local user info for any row.
        return false;
    }

    /**
     * @param cursor
     * @return true if need to show user info in 1st message from remote user
     */
    @Override
    protected boolean showRemoteUserInfo(Cursor cursor) {
        // Never shows remote user info, even on a remote user's first message.
        return false;
    }

    @Override
    protected boolean showData(Cursor cursor, View view, ChatViewType type) {
        // Reports false for every row and view type.
        return false;
    }
    //</editor-fold>
}
