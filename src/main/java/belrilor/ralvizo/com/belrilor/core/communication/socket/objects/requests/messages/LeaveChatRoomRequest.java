/*
 * A RequestObject whose getURL and getMethod both return null, so it carries neither an endpoint
 * nor an HTTP method.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages;

import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class LeaveChatRoomRequest implements RequestObject {
    @Override
    public String getURL() {
        return null;
    }

    @Override
    public HttpMethod getMethod() {
        return null;
    }
}
