/*
 * Holds one DELETE request whose URL is fixed in the constructor and not changed afterwards.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class RemoveContactRequest implements RequestObject {


    private final String URL;

    /**
     * DELETE whose URL is the base URL plus the user id.
     */
    public RemoveContactRequest(Integer userId) {
        // Concatenation writes the Integer in decimal, so id 42 appends "42", and a null id
        // appends "null".
        URL = ApiMethod.REMOVE_CONTACT.getURL() + userId;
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
