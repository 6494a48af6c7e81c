/*
 * Holds one GET request whose URL is fixed in the constructor and not changed afterwards.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

/**
 * GET whose URL is the base URL plus the email as passed.
 */
public class ForgottenPasswordRequest implements RequestObject {

    private final String URL;

    public ForgottenPasswordRequest(String email) {
        // A null email appends the text "null" to the base URL.
        URL = ApiMethod.RECOVER_PASSWORD.getURL() + email;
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
