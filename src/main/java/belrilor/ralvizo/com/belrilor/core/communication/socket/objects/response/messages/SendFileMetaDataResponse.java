/*
 * Reads the server's answer to file metadata sent for a message. It exposes the message uuid, a
 * token, and the local message id carried in the uuid's leading segment.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.SendMessageRequest;

public class SendFileMetaDataResponse implements ResponseObject {

    private static final String SEND_MESSAGE_UUID = "uuid";
    private static final String SEND_MESSAGE_TOKEN = "token";

    @SuppressWarnings("unchecked")
    public LinkedTreeMap<String, Object> message;

    private final boolean wasRequestSuccessFull;

    @SuppressWarnings("unchecked")
    public SendFileMetaDataResponse(Object message, boolean wasRequestSuccessFull) {
        this.message = (LinkedTreeMap<String, Object>) message;
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    public Integer getMessageInternalId() {
        // Splits the uuid at SendMessageRequest.MESSAGE_ID_DELIMITER, which String.split treats as
        // a regular expression, and parses the first segment. Leading zeros drop ("007" gives 7),
        // and a non-numeric segment throws NumberFormatException.
        return Integer.valueOf((String.valueOf(message.get(SEND_MESSAGE_UUID))).split(SendMessageRequest.MESSAGE_ID_DELIMITER)[0]);
    }

    public String getMessageUUID() {
        return String.valueOf(message.get(SEND_MESSAGE_UUID));
    }

    public String getToken() {
        // A missing token comes back as the text "null".
        return String.valueOf(message.get(SEND_MESSAGE_TOKEN));
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return wasRequestSuccessFull;
    }
}
