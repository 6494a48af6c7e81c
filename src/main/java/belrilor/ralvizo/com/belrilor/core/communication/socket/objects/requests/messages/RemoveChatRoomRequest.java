/*
 * Holds one fixed DELETE request whose URL is computed once in the constructor and not changed
 * afterwards.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

/**
 * DELETE whose URL is the base URL plus the room id.
 */
public class RemoveChatRoomRequest implements RequestObject {
    private final String URL;

    public RemoveChatRoomRequest(Integer chatRoomId) {
        // Concatenation turns the Integer into decimal text, so id 42 appends "42", and a null id
        // appends "null".
        URL = ApiMethod.DELETE_CHAT_ROOM.getURL() + chatRoomId;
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
