/*
 * Takes the users list of a find-contact reply, keeps only its first user map, and reads that
 * user's email and id along with the success flag.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

import java.util.ArrayList;

/**
 * How request looks like:
 * {"count":1,"users":[{"id":9,"email":"contact_1@mail.example","name":null,"profilePhoto":null}]}
 */

public class FindContactResponse implements ResponseObject {

    private static final String REMOTE_USER_ID = "id";
    private static final String REMOTE_USER_EMAIL = "email";
    private static final String REMOTE_USER_NAME = "name";
    private static final String REMOTE_PROFILE_PHOTO = "profilePhoto";

    private final boolean wasRequestSuccessFull;
    public LinkedTreeMap<String, Object> user;

    public FindContactResponse(Object user, boolean wasRequestSuccessFull) {
        ArrayList users = (ArrayList) user;
        // A null or empty list leaves user null, and then both getters throw NullPointerException;
        // for the sample reply, user becomes the map with id 9.
        if (users != null && users.size() > 0) {
            this.user = (LinkedTreeMap<String, Object>) users.get(0);
        }

        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return this.wasRequestSuccessFull;
    }

    public String getRemoteUserEmail() {
        // String.valueOf turns a missing or null email into the text "null".
        return String.valueOf(user.get(REMOTE_USER_EMAIL));
    }

    public Integer getRemoteUserId() {
        return ((Double) user.get(REMOTE_USER_ID)).intValue();
    }
}
