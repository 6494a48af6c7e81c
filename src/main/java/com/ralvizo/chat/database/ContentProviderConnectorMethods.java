/*
 * Names each operation on chat rooms, chat users, chat messages and chat room users, and binds it
 * to a method-name string. The constants are grouped by entity. Callers read the string through
 * getMethodName. The shown strings are all distinct, so each string identifies one constant.
 */
package com.ralvizo.chat.database;

public enum ContentProviderConnectorMethods {

    // Chat Rooms
    CREATE_NEW_CHAT_ROOM("create_new_chat_room"),
    GET_ALL_CHAT_ROOMS("get_all_chat_rooms"),
    GET_ALL_CHAT_ROOMS_WITH_USER("get_all_chat_rooms_with_user"),
    GET_ALL_CHAT_ROOMS_ACCORDING_TO_REMOTE_USER("get_all_chat_rooms_according_to_remote_user"),
    /**
     * The string, not the constant name, is what getMethodName returns, and here the two differ:
     * the string starts with get_all_chat_rooms.
     */
    CHAT_ROOM_GET_CHAT_ROOM_ACCORDING_TO_CHAT_ROOM_REMOTE_ID("get_all_chat_rooms_according_to_chat_room_remote_id"),
    DELETE_CHAT_ROOM("delete_chat_room"),
    DELETE_ALL_CHAT_ROOM("delete_all_chat_room"),

    // Chat Users
    CREATE_CHAT_USER("create_new_chat_user"),
    GET_ALL_CHAT_USERS_FOR_CHAT_ROOM("get_all_chat_users_for_chat_room"),
    GET_LOCAL_CHAT_USER("get_local_chat_user"),
    DELETE_ALL_CHAT_USERS_FOR_CHAT_ROOM("delete_all_chat_users_for_chat_room"),
    UPDATE_CHAT_USER("update_chat_user"),
    GET_CHAT_USER("get_chat_user"),

    // Chat Messages
    CREATE_CHAT_MESSAGE("create_new_chat_message"),
    GET_ALL_MESSAGES_FOR_CHAT_USER("get_all_chat_room_messages_for_chat_room_user"),
    GET_ALL_MESSAGES_FOR_CHAT_ROOM("get_all_chat_room_messages_for_chat_room"),
    /**
     * The string ends at _for_uuid, with no internal-id part, although the constant name mentions
     * an internal id.
     */
    GET_ALL_MESSAGES_FOR_UUID_AND_INTERNAL_ID("get_all_chat_room_messages_for_uuid"),
    GET_ALL_UNREAD_MESSAGES("get_all_unread_chat_room_messages"),
    DELETE_ALL_MESSAGES_FOR_CHAT_USER("delete_all_chat_room_messages_for_chat_room_user"),
    DELETE_ALL_MESSAGES_FOR_CHAT_ROOM("delete_all_chat_room_messages_for_chat_room"),
    UPDATE_MESSAGE_STATE("update_message_state"),
    UPDATE_MESSAGE_SEEN("update_message_seen"),
    CHAT_MESSAGE_GET_MESSAGE_FOR_MESSAGE_REMOTE_ID("get_chat_message_get_all_for_message_remote_id"),
    GET_ALL_MESSAGE_FOR_CHAT_ROOM("get_all_message_for_chat_room"),
    GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM("get_last_seen_message_for_chat_room"),

    // Chat Room User
    CREATE_CHAT_ROOM_USER("create_new_chat_room_user"),
    /**
     * The comma before the semicolon is legal Java and leaves the constant list unchanged.
     */
    DELETE_CHAT_ROOM_USER("delete_chat_room_user"),;

    private final String methodName;

    ContentProviderConnectorMethods(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
