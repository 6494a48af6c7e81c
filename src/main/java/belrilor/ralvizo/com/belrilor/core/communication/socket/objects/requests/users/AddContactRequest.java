/*
 * Describes a POST to the ApiMethod.ADD_CONTACT URL that carries the remote user's id in the user
 * field, read back through getRemoteUserId. The URL is read once at class load and is shared.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class AddContactRequest implements RequestObject {
    private static String URL = ApiMethod.ADD_CONTACT.getURL();

    private Integer user;

    public AddContactRequest(Integer remoteUserId) {
        this.user = remoteUserId;
    }

    public Integer getRemoteUserId() {
        return this.user;
    }


    @Override
    public String getURL() {
        return URL;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
