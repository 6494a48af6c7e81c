/*
 * Applies a received OFFER or ANSWER message to the session as its remote description, and
 * notifies RemoteSetObserver when that succeeds. The SDP type comes from the message type. A
 * failure to set is logged and passed to FailObserver. The create callbacks do nothing, because
 * this observer is only handed to setRemoteDescription.
 */
package belrilor.ralvizo.com.belrilor.core.call.observers;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import belrilor.ralvizo.com.belrilor.core.call.CallSession;
import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.debug.Log;

/**
 * Sets the SDP of a received OFFER or ANSWER as the session's remote description.
 */
public class RemoteSdpObserver implements SdpObserver {

    private final Call call;
    private final FailObserver failObserver;
    private RemoteSetObserver remoteSetObserver;

    public RemoteSdpObserver(Call call, FailObserver failObserver) {
        this.call = call;
        this.failObserver = failObserver;
    }

    public void start(CallSession session, RemoteSetObserver remoteSetObserver) {
        this.remoteSetObserver = remoteSetObserver;
        // Any type other than OFFER is treated as ANSWER, so only OFFER or ANSWER messages may be
        // passed here.
        SessionDescription.Type type = call.type == Call.Type.OFFER ? SessionDescription.Type.OFFER : SessionDescription.Type.ANSWER;
        session.setRemoteDescription(this, new SessionDescription(type, call.optional.sdp));
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onSetSuccess() {
        remoteSetObserver.onRemoteDescriptionSet();
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
        Log.p(this, "onSetFailure: " + error);
        failObserver.onFail();
    }
}
