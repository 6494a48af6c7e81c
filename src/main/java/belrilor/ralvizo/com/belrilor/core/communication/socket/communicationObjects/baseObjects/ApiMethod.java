/*
 * Maps each server operation to its request path. BaseAck compares these constants by identity to
 * pick how a reply is handled. Several constants share one path (ADD_CONTACT and GET_ALL_CONTACTS
 * are both "/contact"), so the constant itself, not its path, identifies the operation.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects;

public enum ApiMethod {

    REGISTER("/user"),
    LOGIN("/user/login"),
    FIND_CONTACT("/user?email="),
    FIND_CONTACTS("/user?"),
    ADD_CONTACT("/contact"),
    RECOVER_PASSWORD("/user/recover?email="),
    GET_ALL_CONTACTS("/contact"),
    REMOVE_CONTACT("/contact/"),
    CHANGE_PROFILE_REQUEST("/user/profile"),
    LOGOUT_REQUEST("/user/logout"),
    USER_INVITE("/user/invite"),

    CREATE_NEW_CHAT_ROOM("/chatroom"),
    /**
     * Naming WILD_CARD through the class avoids an illegal forward reference. Because it is a
     * compile-time constant, its value is inlined, so the path becomes "/chatroom/?/message".
     */
    SEND_MESSAGE("/chatroom/" + ApiMethod.WILD_CARD + "/message"),
    /**
     * This is legal because SEND_MESSAGE is constructed earlier. Both constants hold the same
     * path.
     */
    GET_NEW_MESSAGES_FOR_CHAT_ROOM(SEND_MESSAGE.URL),
    GET_ALL_CHAT_ROOMS("/chatroom"),

    GET_CHAT_ROOM_INFO("/chatroom"),
    DELETE_CHAT_ROOM("/chatroom/"),

    DELETE_CHAT_MESSAGE("/chatroom/" + ApiMethod.WILD_CARD + "/message/"),
    SEND_FILE_METADATA("/chatroom/" + ApiMethod.WILD_CARD + "/file");

    public static final String WILD_CARD = "?";

    private String URL;

    ApiMethod(String url) {
        URL = url;
    }

    public String getURL() {
        return URL;
    }
}
