/*
 * Wraps the server's confirmation of a sent message as a Gson map and reads its fields on demand:
 * the remote ids of the message, sender and chat room, plus type, text and uuid. The uuid's
 * leading segment also holds an internal message id, which getMessageInternalId extracts with the
 * same delimiter that SendMessageRequest defines.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.SendMessageRequest;

public class SendMessageResponse implements ResponseObject {

    private static final String SEND_MESSAGE_REMOTE_ID = "id";
    private static final String SEND_MESSAGE_CHAT_ROOM_ID = "chatroom";
    private static final String SEND_MESSAGE_USER_ID = "user";
    private static final String SEND_MESSAGE_UUID = "uuid";
    private static final String SEND_MESSAGE_TYPE = "type";
    private static final String SEND_MESSAGE_TEXT = "text";

    @SuppressWarnings("unchecked")
    public LinkedTreeMap<String, Object> message;

    private final boolean wasRequestSuccessFull;

    @SuppressWarnings("unchecked")
    public SendMessageResponse(Object message, boolean wasRequestSuccessFull) {
        // A payload that is not a map throws ClassCastException here; missing keys fail only when
        // a getter reads them.
        this.message = (LinkedTreeMap<String, Object>) message;
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    public Integer getMessageInternalId() {
        // Parses the part of the uuid before the delimiter (a regex for String.split), so a first
        // segment "0012" yields 12. Non-digits there throw NumberFormatException.
        return Integer.valueOf((String.valueOf(message.get(SEND_MESSAGE_UUID))).split(SendMessageRequest.MESSAGE_ID_DELIMITER)[0]);
    }

    public Integer getMessageType() {
        // Gson stores JSON numbers as Double in untyped maps; the cast plus intValue truncates, so
        // 2.0 gives 2, and an absent key throws on unboxing.
        return ((Double) message.get(SEND_MESSAGE_TYPE)).intValue();
    }

    public Integer getMessageRemoteUserId() {
        return ((Double) message.get(SEND_MESSAGE_USER_ID)).intValue();
    }

    public Integer getMessageRemoteChatRoomId() {
        return ((Double) message.get(SEND_MESSAGE_CHAT_ROOM_ID)).intValue();
    }

    public String getMessageUUID() {
        return String.valueOf(message.get(SEND_MESSAGE_UUID));
    }

    public String getMessageText() {
        // A missing text key yields the string "null".
        return String.valueOf(message.get(SEND_MESSAGE_TEXT));
    }

    public Integer getMessageRemoteId() {
        return ((Double) message.get(SEND_MESSAGE_REMOTE_ID)).intValue();
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return wasRequestSuccessFull;
    }
}
