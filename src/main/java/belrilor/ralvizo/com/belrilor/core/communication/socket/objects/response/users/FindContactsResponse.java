/*
 * Wraps the users list of a find-contacts reply so callers can loop over each user map and pass it
 * back to the two getters for its id and email. Unlike the single-result reply, every entry is
 * kept.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * How request looks like:
 * {"count":1,"users":[{"id":9,"email":"contact_1@mail.example","name":null,"profilePhoto":null}]}
 */
public class FindContactsResponse implements ResponseObject, Iterable<LinkedTreeMap> {

    private static final String REMOTE_USER_ID = "id";
    private static final String REMOTE_USER_EMAIL = "email";
    private static final String REMOTE_USER_NAME = "name";
    private static final String REMOTE_PROFILE_PHOTO = "profilePhoto";

    private final boolean wasRequestSuccessFull;
    private ArrayList usersEmails;

    /**
     * The list is stored as given with no checks; if it is null, iterator() throws
     * NullPointerException.
     */
    public FindContactsResponse(Object usersEmails, boolean wasRequestSuccessFull) {
        this.usersEmails = (ArrayList) usersEmails;
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return this.wasRequestSuccessFull;
    }

    public Integer getRemoteUserId(LinkedTreeMap user){
        return ((Double) user.get(REMOTE_USER_ID)).intValue();
    }

    public String getRemoteUserEmail(LinkedTreeMap user) {
        // This is a plain cast, so a missing email comes back as null rather than as the text
        // "null".
        return (String) user.get(REMOTE_USER_EMAIL);
    }

    @Override
    public Iterator<LinkedTreeMap> iterator() {
        return usersEmails.iterator();
    }
}
