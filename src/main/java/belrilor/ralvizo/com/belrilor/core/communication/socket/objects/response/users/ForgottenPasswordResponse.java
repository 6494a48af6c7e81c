/*
 * Records only whether a forgotten-password request succeeded; the reply data passed to the
 * constructor is ignored, so the success flag is its sole state.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users;

import com.ralvizo.shared.socketCommunicationObjects.ResponseObject;

public class ForgottenPasswordResponse implements ResponseObject {

    private final boolean wasRequestSuccessFull;

    public ForgottenPasswordResponse(Object data, boolean wasRequestSuccessFull){
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    @Override
    public boolean wasRequestSuccessFull() {
        return wasRequestSuccessFull;
    }
}
