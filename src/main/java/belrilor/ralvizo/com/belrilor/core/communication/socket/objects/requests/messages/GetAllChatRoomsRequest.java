/*
 * A parameterless GET to the ApiMethod.GET_ALL_CHAT_ROOMS URL, which is read once when the class
 * loads and shared by every instance.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class GetAllChatRoomsRequest implements RequestObject {

    private static String URL = ApiMethod.GET_ALL_CHAT_ROOMS.getURL();


    @Override
    public String getURL() {
        return URL;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

}
