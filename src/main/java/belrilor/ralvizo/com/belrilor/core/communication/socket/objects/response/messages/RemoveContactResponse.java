/*
 * Holds the server's reply to a contact removal. It keeps the removed user's id as the string it
 * arrived as and parses it to Integer on request.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages;

import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

public class RemoveContactResponse implements ResponseObject {

    public String remoteUserToDelete;

    private final boolean wasRequestSuccessFull;

    public RemoveContactResponse(Object remoteUserId, boolean wasRequestSuccessFull) {
        // A payload that is not a String throws ClassCastException here.
        this.remoteUserToDelete = (String) remoteUserId;
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    public Integer getUserRemoteId() {
        // A null or non-numeric id throws NumberFormatException; "0015" parses to 15.
        return Integer.valueOf(remoteUserToDelete);
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return wasRequestSuccessFull;
    }
}
