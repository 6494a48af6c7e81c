/*
 * Holds the chat room list returned by the server, each room a Gson map. Callers iterate the
 * response and pass each room map to the getters. A room's members are reached by iterating its
 * nested users list with getChatRoomUsersIterator and reading each entry with
 * getChatRoomUserRemoteId.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

import java.util.ArrayList;
import java.util.Iterator;

public class GetAllChatRoomsResponse implements ResponseObject, Iterable<LinkedTreeMap> {

    private static final String CHAT_ROOM_ID = "id";
    private static final String CHAT_ROOM_TOPIC = "topic";
    private static final String CHAT_ROOM_NAME = "name";
    private static final String CHAT_ROOM_TYPE = "type";
    private static final String CHAT_ROOM_USER = "user";
    private static final String CHAT_ROOM_USERS = "users";
    private static final String CHAT_ROOM_UUID = "uuid";

    @SuppressWarnings("unchecked")
    public ArrayList<LinkedTreeMap> chatRooms = new ArrayList<>();
    public ArrayList<LinkedTreeMap> users = new ArrayList<>();
    private final boolean wasRequestSuccessFull;

    @SuppressWarnings("unchecked")
    public GetAllChatRoomsResponse(Object chatRooms, boolean wasRequestSuccessFull) {
        // A null or empty payload leaves the preassigned empty list in place, so iterating yields
        // no rooms instead of failing. A non-empty list is kept by reference.
        ArrayList<LinkedTreeMap> rooms = (ArrayList<LinkedTreeMap>) chatRooms;

        if (rooms != null && rooms.size() > 0)
            this.chatRooms = rooms;

        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    public Integer getChatRoomRemoteId(LinkedTreeMap aRoom) {
        // Numeric fields arrive from Gson as Double and are truncated to int, so 3.0 becomes 3; a
        // missing key makes unboxing throw NullPointerException.
        return ((Double) aRoom.get(CHAT_ROOM_ID)).intValue();
    }

    public String getChatRoomTopic(LinkedTreeMap aRoom) {
        return String.valueOf(aRoom.get(CHAT_ROOM_TOPIC));
    }

    public String getChatRoomName(LinkedTreeMap aRoom) {
        // String.valueOf turns a missing key into the text "null" rather than a null reference.
        return String.valueOf(aRoom.get(CHAT_ROOM_NAME));
    }

    public Integer getChatRoomType(LinkedTreeMap aRoom) {
        return ((Double) aRoom.get(CHAT_ROOM_TYPE)).intValue();
    }

    public String getChatRoomUUID(LinkedTreeMap aRoom) {
        return String.valueOf(aRoom.get(CHAT_ROOM_UUID));
    }

    @SuppressWarnings("unchecked")
    public Iterator<LinkedTreeMap> getChatRoomUsersIterator(LinkedTreeMap aRoom) {
        // Expects the room's users entry to be a list of maps; if the entry is missing, calling
        // iterator() on it throws NullPointerException.
        return ((ArrayList<LinkedTreeMap>) aRoom.get(CHAT_ROOM_USERS)).iterator();
    }

    public Integer getChatRoomUserRemoteId(LinkedTreeMap user) {
        // Takes one entry yielded by getChatRoomUsersIterator, not a room map, and reads its user
        // key as a Double truncated to int.
        return ((Double) user.get(CHAT_ROOM_USER)).intValue();
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return wasRequestSuccessFull;
    }

    @Override
    public Iterator<LinkedTreeMap> iterator() {
        return chatRooms.iterator();
    }

}
