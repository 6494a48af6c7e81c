/*
 * Wraps the user map from an add-contact reply and reads the owner and two ids from it, along with
 * the request's success flag. The map is kept as given, so each getter looks up its key only when
 * called.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

/**
 * Used to parse json response to: AddContactResponse
 */
public class AddContactResponse implements ResponseObject {

    private static final String REMOTE_USER_ID = "id";
    private static final String REMOTE_USER_OWNER = "owner";
    private static final String REMOTE_USER_REMOTE_ID = "user";

    private final boolean wasRequestSuccessFull;
    public LinkedTreeMap<String ,Object> user;

    public AddContactResponse(Object user, boolean wasRequestSuccessFull) {
        this.user = (LinkedTreeMap<String, Object>) user;
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    public String getUserOwner(){
        return String.valueOf(user.get(REMOTE_USER_OWNER));
    }

    /**
     * Numbers in the map are expected as Double and are truncated, so a value of 9.0 under "user"
     * comes back as 9; a missing key throws NullPointerException on unboxing.
     */
    public Integer getRemoteUserRemoteId(){
        return ((Double) user.get(REMOTE_USER_REMOTE_ID)).intValue();
    }

    public Integer getRemoteUserId(){
        return  ((Double) user.get(REMOTE_USER_ID)).intValue();
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return wasRequestSuccessFull;
    }
}
