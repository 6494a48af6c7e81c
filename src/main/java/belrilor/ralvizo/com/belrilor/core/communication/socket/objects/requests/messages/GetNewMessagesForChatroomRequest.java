package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class GetNewMessagesForChatroomRequest implements RequestObject {

    private final String URL;

    /**
     * Every "?" in the ApiMethod URL is replaced by the id, and a null id gives "null".
     */
    public GetNewMessagesForChatroomRequest(Long chatroomId){

        URL = ApiMethod.GET_NEW_MESSAGES_FOR_CHAT_ROOM.getURL().replace(ApiMethod.WILD_CARD, String.valueOf(chatroomId));
    }

    @Override
    public String getURL() {
        return URL;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
