/*
 * Describes a PUT to the ApiMethod.USER_INVITE URL that carries an email and a device name, both
 * readable through getters. The URL is read once at class load.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;

public class SendInvitationStatisticsRequest implements RequestObject {

    private static String URL = ApiMethod.USER_INVITE.getURL();

    private String email;
    private String device;


    public SendInvitationStatisticsRequest(String email){
        this.email = email;
        // Not a constructor argument, so every instance reports "android" as its device.
        this.device = "android";

    }

    public String getEmail() {
        return email;
    }

    public String getDevice() {
        return device;
    }


    @Override
    public String getURL() {
        return URL;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

}
