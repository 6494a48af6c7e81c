/*
 * Describes a POST to the ApiMethod.CHANGE_PROFILE_REQUEST URL that carries visibility, the device
 * push id and type, and a public key. The constructor reads the public key from the stored local
 * user through QLocalUser, so its value depends on that lookup at construction time.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users;

import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;

public class ChangeProfileRequest implements RequestObject {

    /**
     * Public default that callers may pass for visibility; this class does not apply it itself.
     */
    public static final Boolean IS_VISIBLE_DEFAULT_VALUE = true;
    private static final String URL = ApiMethod.CHANGE_PROFILE_REQUEST.getURL();
    private static final String DEVICE_PUSH_TYPE = "2";

    private String publicKey;
    private String devicePushId;
    private String devicePushType;
    private Boolean visible;
    private Boolean developer;

    public ChangeProfileRequest(Boolean isVisible, String deviceTokenString){
        this.visible = isVisible;
        this.devicePushId = deviceTokenString;

        final LocalUser user = QLocalUser.getLocalUser();
        // With no local user, the public key stays null unless setPublicKey is called later.
        if (user != null) {
            this.publicKey = user.getLocalUserPublicKey();
        }
        // The push type is the fixed text "2" whatever token is passed.
        this.devicePushType = DEVICE_PUSH_TYPE;
    }

    @Override
    public String getURL() {
        return URL;
    }

    @Override
    public RequestObject.HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean isVisible) {
        this.visible = isVisible;
    }
}
