/*
 * Records only whether a registration request succeeded; the data argument is not read, so after
 * construction the object just reports the flag it was given.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users;

import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

public class RegistrationResponse implements ResponseObject {

    private final boolean wasRequestSuccessFull;

    public RegistrationResponse(Object data, boolean wasRequestSuccessFull) {
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return wasRequestSuccessFull;
    }
}
