/*
 * Names the socket events and, in EVENTS, maps each name to the class its payload belongs to; the
 * map is filled once, when the class loads.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket;

import com.ralvizo.shared.socketCommunicationObjects.ConnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;

import java.util.HashMap;
import java.util.Map;

import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.ChatRoomSocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.ContactSocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.MessageSocketObject;

/**
 * Class provides connection between event names and propper response objects
 */
public final class Events {

    //********** EVENTS **********

    public static final String CONNECT = "connect";
    public static final String DISCONNECT = "disconnect";
    public static final String ERROR = "error";

    /**
     * Constant names and wire names differ: CHAT_ROOM_DELETE_MESSAGE is sent as chatroomDestroy
     * and NEW_USER_REQUEST as contactRequest.
     */
    public static final String CHAT_ROOM_USER = "chatroomUser";
    public static final String MESSAGE = "message";
    public static final String CHAT_ROOM_MESSAGE = "chatroomMessage";
    public static final String CHAT_ROOM_DELETE_MESSAGE = "chatroomDestroy";
    public static final String NEW_USER_REQUEST = "contactRequest";
    public static final String CONTACT_REMOVED = "contactRemoved";


    /**
     * A plain HashMap keyed by exact name, so unlike Event.match the lookup is case-sensitive and
     * "Message" finds nothing.
     */
    public static final Map<String, Class> EVENTS;
    static {
        EVENTS = new HashMap<>();
        EVENTS.put(CONNECT, ConnectSocketObject.class);
        EVENTS.put(DISCONNECT, DisconnectSocketObject.class);

        // ERROR is present but maps to null, so get returns null just as it does for an unknown
        // name; only containsKey tells the two apart.
        EVENTS.put(ERROR, null);

        EVENTS.put(MESSAGE, String.class);

        EVENTS.put(CHAT_ROOM_USER, ChatRoomSocketObject.class);
        EVENTS.put(CHAT_ROOM_MESSAGE, MessageSocketObject.class);
        EVENTS.put(CHAT_ROOM_DELETE_MESSAGE, String.class);
        EVENTS.put(NEW_USER_REQUEST, ContactSocketObject.class);
        EVENTS.put(CONTACT_REMOVED, String.class);
    }

}
