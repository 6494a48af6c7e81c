/*
 * Lists the states a chat message can be in, each bound to a fixed integer id from 1 to 8.
 */
package com.ralvizo.chat.chat_data;

public enum MessageState {

    SENDING(1),
    SENT_SUCCESSFULLY(2),
    ERROR(3),
    DOWNLOADING(4),
    DOWNLOAD_ERROR(5),
    DOWNLOADED(6),
    DELIVERED(7),
    SEEN(8);

    /**
     * Unlike ordinal(), which starts at 0, this id starts at 1 and stays fixed for its constant.
     */
    private final int messageStateId;

    MessageState(int messageStateId) {
        this.messageStateId = messageStateId;
    }

    public int getMessageStateId() {
        return messageStateId;
    }
}
