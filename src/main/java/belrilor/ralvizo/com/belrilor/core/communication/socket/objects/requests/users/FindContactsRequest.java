/*
 * Builds a GET URL that lists every given email as a repeated query parameter on the
 * ApiMethod.FIND_CONTACTS base.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users;

import java.util.List;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class FindContactsRequest implements RequestObject {

    /**
     * Marked transient, so Java serialization skips it.
     */
    private transient String URL;

    private static String EMAILS_PATTERN = "email=";
    private static String AMPERSAND = "&";

    public FindContactsRequest(List<String> emails) {
        URL = ApiMethod.FIND_CONTACTS.getURL();
        for (String email : emails) {
            // The URL still equals the base only before the first email, so that email gets no "&"
            // and emails a and b give base+"email=a&email=b". An empty list leaves the bare base
            // URL.
            if (URL.equals(ApiMethod.FIND_CONTACTS.getURL())) {
                URL = URL + EMAILS_PATTERN + email;
            } else {
                URL = URL + AMPERSAND + EMAILS_PATTERN + email;
            }
        }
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
