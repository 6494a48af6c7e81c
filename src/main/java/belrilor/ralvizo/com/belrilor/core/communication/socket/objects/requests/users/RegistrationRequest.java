/*
 * Registration request carrying the new account's email and password; getURL always returns the
 * registration path from ApiMethod, and getMethod always returns POST.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class RegistrationRequest implements RequestObject {

    /**
     * Static, so the path is looked up once when the class loads.
     */
    private static final String URL = ApiMethod.REGISTER.getURL();

    private String email;
    private String password;

    public RegistrationRequest(String email, String password) {
        this.email = email;
        this.password = password;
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
