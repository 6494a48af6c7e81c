/*
 * A POST to the ApiMethod.LOGOUT_REQUEST URL with no fields of its own. The URL is read once at
 * class load and is shared by all instances.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class LogOutRequest implements RequestObject {

    private static String URL = ApiMethod.LOGOUT_REQUEST.getURL();

    @Override
    public String getURL() {
        return URL;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
