/*
 * Carries a chat room's new messages as a list of Gson maps. Callers iterate the response and pass
 * each message map to the getters, which read it through the public key constants. Sender, chat
 * room and type come back as Integer, while the message id is converted to a String; text, uuid
 * and timestamps are returned as strings.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

import java.util.ArrayList;
import java.util.Iterator;

public class GetNewMessagesForChatRoomResponse implements ResponseObject, Iterable<LinkedTreeMap> {

    public static final String MESSAGE_REMOTE_ID = "id";
    public static final String MESSAGE_SENDER_REMOTE_ID = "user";
    public static final String MESSAGE_CHAT_ROOM_REMOTE_ID = "chatroom";
    public static final String MESSAGE_UUID_REMOTE_ID = "uuid";
    public static final String MESSAGE_TEXT = "text";
    public static final String MESSAGE_TYPE_REMOTE_ID = "type";

    public static final String MESSAGE_CREATED_AT = "createdAt";
    public static final String MESSAGE_UPDATED_AT = "updatedAt";

    @SuppressWarnings("unchecked")
    public ArrayList<LinkedTreeMap> messages;

    private final boolean wasRequestSuccessFull;

    @SuppressWarnings("unchecked")
    public GetNewMessagesForChatRoomResponse(Object messages, boolean wasRequestSuccessFull) {
        // The payload is kept exactly as given. If it is null, iterator() throws
        // NullPointerException, unlike GetAllChatRoomsResponse, which falls back to an empty list.
        this.messages = (ArrayList<LinkedTreeMap>) messages;
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    public Integer getMessageSenderRemoteId(LinkedTreeMap aMessage) {
        // Gson yields Double for JSON numbers in untyped maps, so the cast plus truncation gives
        // the int id (15.0 gives 15); an absent key throws on unboxing.
        return ((Double) aMessage.get(MESSAGE_SENDER_REMOTE_ID)).intValue();
    }

    public Integer getChatRoomRemoteId(LinkedTreeMap aMessage) {
        return ((Double) aMessage.get(MESSAGE_CHAT_ROOM_REMOTE_ID)).intValue();
    }

    public String getMessageUUID(LinkedTreeMap aMessage) {
        // A missing uuid becomes the string "null", not null.
        return String.valueOf(aMessage.get(MESSAGE_UUID_REMOTE_ID));
    }

    public Integer getMessageType(LinkedTreeMap aMessage) {
        return ((Double) aMessage.get(MESSAGE_TYPE_REMOTE_ID)).intValue();
    }

    public String getMessageText(LinkedTreeMap aMessage) {
        return String.valueOf(aMessage.get(MESSAGE_TEXT));
    }

    public String getMessageRemoteId(LinkedTreeMap aMessage) {
        // Converting through int first drops the decimal part: 42.0 becomes "42", whereas
        // String.valueOf on the Double would give "42.0".
        return String.valueOf(((Double) aMessage.get(MESSAGE_REMOTE_ID)).intValue());
    }

    public String getMessageCreatedAt(LinkedTreeMap aMessage) {
        // Timestamps are returned as the payload's raw text with no date parsing; a missing one
        // gives "null".
        return String.valueOf(aMessage.get(GetNewMessagesForChatRoomResponse.MESSAGE_CREATED_AT));
    }

    public String getMessageUpdatedAt(LinkedTreeMap aMessage) {
        return String.valueOf(aMessage.get(GetNewMessagesForChatRoomResponse.MESSAGE_UPDATED_AT));
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return wasRequestSuccessFull;
    }

    @Override
    public Iterator<LinkedTreeMap> iterator() {
        return messages.iterator();
    }

}
