/*
 * Maps each message kind to the fixed number used in the type column and on the wire. Callers
 * compare stored ints with getMessageType.
 */
package com.ralvizo.chat.chat_data;

/**
 * The message type numbers sent and received as a message's type. CALL_MESSAGE must stay 2: the
 * other devices send and test that number.
 */
public enum MessageType {

    GENERAL(1),
    CALL_MESSAGE(2),
    FILE_TRANSFER(3),
    LAST_SEEN(4),
    MESSAGE_DELIVERED(5),
    GENERAL_ENCRYPTED(6);

    private final int messageType;

    MessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }
}
