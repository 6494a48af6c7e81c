/*
 * Wraps the users list of a get-all-contacts reply. Callers iterate the user maps and hand each
 * one to the getters, which read its id, email, public key, contact type and two confirmation
 * flags. Nothing is converted ahead of time, so a malformed entry fails only when its getter runs.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

import java.util.ArrayList;
import java.util.Iterator;

import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Contact;

/**
 * Used to parse json response to: GetAllContactsResponse
 */
public class GetAllContactsResponse implements ResponseObject, Iterable<LinkedTreeMap> {

    private static final String REMOTE_USER_REMOTE_ID = "id";
    private static final String REMOTE_USER_EMAIL = "email";
    private static final String REMOTE_USER_PUBLIC_KEY = "publicKey";
    private static final String REMOTE_USER_TYPE = "type";
    private static final String REMOTE_USER_LOCAL_USER_IS_CONFIRMED = "localUserIsConfirmed";
    private static final String REMOTE_USER_REMOTE_USER_IS_CONFIRMED = "remoteUserIsConfirmed";

    private final boolean wasRequestSuccessFull;

    private ArrayList users;

    public GetAllContactsResponse(Object users, boolean wasRequestSuccessFull) {
        this.users = (ArrayList) users;
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    public Integer getRemoteUserRemoteId(LinkedTreeMap user) {
        return ((Double) user.get(REMOTE_USER_REMOTE_ID)).intValue();
    }

    public String getRemoteUserEmail(LinkedTreeMap user) {
        return String.valueOf(user.get(REMOTE_USER_EMAIL));
    }

    public String getRemoteUserPublicKey(LinkedTreeMap user) {
        return String.valueOf(user.get(REMOTE_USER_PUBLIC_KEY));
    }

    public Contact.ContactType getContactType(LinkedTreeMap user) {
        // The number is used as an index into Contact.ContactType.values(): a type of 0.0 picks
        // the first constant and 1.0 the second, while a value past the last constant throws
        // ArrayIndexOutOfBoundsException.
        Integer type = ((Double) user.get(REMOTE_USER_TYPE)).intValue();
        return Contact.ContactType.values()[type];
    }

    public Boolean localUserIsConfirmed(LinkedTreeMap user) {
        // toString is called directly, so a missing flag throws NullPointerException instead of
        // giving false; a Boolean true or the text "true" gives true.
        return Boolean.valueOf(user.get(REMOTE_USER_LOCAL_USER_IS_CONFIRMED).toString());
    }

    public Boolean remoteUserIsConfirmed(LinkedTreeMap user) {
        return Boolean.valueOf(user.get(REMOTE_USER_REMOTE_USER_IS_CONFIRMED).toString());
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return this.wasRequestSuccessFull;
    }

    @Override
    public Iterator<LinkedTreeMap> iterator() {
        return users.iterator();
    }
}
