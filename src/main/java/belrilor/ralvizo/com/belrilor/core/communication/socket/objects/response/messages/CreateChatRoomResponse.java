/*
 * Wraps the server's reply to creating a chat room. The payload is a Gson-parsed map, and typed
 * getters read the room's id, topic and type from it by key. The success flag is stored apart from
 * the payload and does not guard the getters.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

public class CreateChatRoomResponse implements ResponseObject {

    private static final String CHAT_ROOM_ID = "id";
    private static final String CHAT_ROOM_TOPIC = "topic";
    private static final String CHAT_ROOM_TYPE = "type";

    @SuppressWarnings("unchecked")
    public LinkedTreeMap<String, Object> chatRoom;

    private final boolean wasRequestSuccessFull;

    @SuppressWarnings("unchecked")
    public CreateChatRoomResponse(Object chatRoom, boolean wasRequestSuccessFull) {
        // A payload that is not a map throws ClassCastException here; missing keys only fail
        // later, when a getter reads them.
        this.chatRoom = (LinkedTreeMap<String, Object>) chatRoom;
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    public Integer getChatRoomRemoteId() {
        // Gson stores JSON numbers as Double in untyped maps, so the value is cast and truncated
        // (7.0 gives 7); an absent key throws when the null is unboxed.
        return ((Double) chatRoom.get(CHAT_ROOM_ID)).intValue();
    }

    public String getChatRoomTopic() {
        return String.valueOf(chatRoom.get(CHAT_ROOM_TOPIC));
    }

    public Integer getChatRoomType() {
        return ((Double) chatRoom.get(CHAT_ROOM_TYPE)).intValue();
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return wasRequestSuccessFull;
    }
}
