/*
 * Read-only event payload filled by deserialization. All its fields are boxed, so any field the
 * server leaves out stays null, and the no-argument constructor sets nothing.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects;

/**
 * Payload of the chatroomUser event: a user was added to a chat room.
 */
public class ChatRoomSocketObject {

    private Integer chatroom;
    private Integer type;
    private String uuid;
    private Integer user;

    public ChatRoomSocketObject() {

    }

    public Integer getChatroom() {
        return chatroom;
    }

    public Integer getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getUser() {
        return user;
    }
}
