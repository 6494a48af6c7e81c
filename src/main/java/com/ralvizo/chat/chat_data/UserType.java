package com.ralvizo.chat.chat_data;

/**
 * No explicit ids, so ordinal() values shift if constants are reordered.
 */
public enum UserType {
    // local user - you
    LOCAL_USER,
    // remote user - someone else
    REMOTE_USER,
    // system
    SYSTEM,
}
