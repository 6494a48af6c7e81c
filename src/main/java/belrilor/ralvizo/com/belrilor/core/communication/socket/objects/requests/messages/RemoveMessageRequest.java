package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class RemoveMessageRequest implements RequestObject {

    private final String URL;

    /**
     * "?" in the template takes the room id and the message id is appended at the end.
     */
    public RemoveMessageRequest(Integer chatRoomId, Integer messageId) {
        URL = ApiMethod.DELETE_CHAT_MESSAGE.getURL().replace(ApiMethod.WILD_CARD, String.valueOf(chatRoomId)) + messageId;
    }

    @Override
    public String getURL() {
        return URL;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.DELETE;
    }
}
