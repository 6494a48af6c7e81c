/*
 * Holds the list of profile maps from a change-profile reply and reads the local user's fields
 * from its first entry, alongside the request's success flag. Nothing is parsed up front; each
 * getter looks up its key in element 0 when called.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

import java.util.ArrayList;

/**
 * Contains user data response of the change profile request
 */
public class ChangeProfileResponse implements ResponseObject {

    private ArrayList<LinkedTreeMap> localUserProfile;

    private static final String LOCAL_USER_REMOTE_ID = "id";
    private static final String LOCAL_USER_EMAIL = "email";
    private static final String LOCAL_USER_TYPE = "type";
    private static final String LOCAL_USER_PUBLIC_KEY = "publicKey";
    private static final String LOCAL_USER_VISIBLE = "visible";
    private static final String LOCAL_USER_CREATED_AT = "createdAt";
    private static final String LOCAL_USER_UPDATED_AT = "updatedAt";

    private final boolean wasRequestSuccessFull;

    public ChangeProfileResponse(Object localUserProfile, boolean wasRequestSuccessFull) {
        this.localUserProfile = (ArrayList<LinkedTreeMap>) localUserProfile;
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    /**
     * Every getter reads index 0, so an empty list throws IndexOutOfBoundsException; numeric
     * fields arrive as Double and are truncated, e.g. 9.0 becomes 9.
     */
    public Integer getLocalUserRemoteId(){
        return ((Double)localUserProfile.get(0).get(LOCAL_USER_REMOTE_ID)).intValue();
    }

    public String getLocalUserEmail(){
        return String.valueOf(localUserProfile.get(0).get(LOCAL_USER_EMAIL));
    }

    public Integer getLocalUserType(){
        return ((Double) localUserProfile.get(0).get(LOCAL_USER_TYPE)).intValue();
    }

    public String getLocalUserPublicKey(){
        return String.valueOf(localUserProfile.get(0).get(LOCAL_USER_PUBLIC_KEY));
    }

    /**
     * The value passes through String.valueOf and then Boolean.valueOf, so true or "TRUE" gives
     * true, while a missing key becomes the text "null" and gives false.
     */
    public Boolean getLocalUserVisibility(){
        return Boolean.valueOf(String.valueOf(localUserProfile.get(0).get(LOCAL_USER_VISIBLE)));
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return this.wasRequestSuccessFull;
    }
}
