package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class GetChatRoomInfoRequest implements RequestObject {

    private final String URL;


    /**
     * The id is appended to the base URL, and a null id becomes "null".
     */
    public GetChatRoomInfoRequest(String chatRoomId){
        URL = ApiMethod.GET_CHAT_ROOM_INFO.getURL() + chatRoomId;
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
