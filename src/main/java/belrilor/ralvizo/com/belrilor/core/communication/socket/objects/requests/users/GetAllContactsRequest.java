/*
 * A parameterless GET to the ApiMethod.GET_ALL_CONTACTS URL.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class GetAllContactsRequest implements RequestObject {

    private static String URL = ApiMethod.GET_ALL_CONTACTS.getURL();

    public GetAllContactsRequest(){
        // Assigns the static field through this and re-reads the same ApiMethod URL on each
        // construction, so all instances share one value.
        this.URL = ApiMethod.GET_ALL_CONTACTS.getURL();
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
