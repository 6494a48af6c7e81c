/*
 * Runs the calling side of SDP setup. start requests an offer from the session, onCreateSuccess
 * keeps it and applies it as the local description, and onSetSuccess sends an OFFER call built
 * from the kept offer through SendOfferObserver. Create and set failures both log the error and
 * call FailObserver. start must be called first, since the callbacks use the session it stores.
 */
package belrilor.ralvizo.com.belrilor.core.call.observers;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import belrilor.ralvizo.com.belrilor.core.call.CallSession;
import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.core.call.models.Optional;
import belrilor.ralvizo.com.belrilor.debug.Log;

/**
 * Creates the local offer, sets it as the local description and then hands it on to be sent.
 */
public class OfferSdpObserver implements SdpObserver {

    private final SendOfferObserver sendOfferObserver;
    private final FailObserver failObserver;
    private CallSession session;
    /**
     * Needed because onSetSuccess carries no description; it is set in onCreateSuccess before
     * setLocalDescription is called.
     */
    private SessionDescription offer;

    public OfferSdpObserver(SendOfferObserver sendOfferObserver, FailObserver failObserver) {
        this.sendOfferObserver = sendOfferObserver;
        this.failObserver = failObserver;
    }

    public void start(CallSession session) {
        this.session = session;
        session.createOffer(this);
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        offer = sessionDescription;
        session.setLocalDescription(this, sessionDescription);
    }

    @Override
    public void onSetSuccess() {
        sendOfferObserver.onSendOffer(new Call(Call.Type.OFFER, new Optional(offer)));
    }

    @Override
    public void onCreateFailure(String error) {
        Log.p(this, "onCreateFailure: " + error);
        failObserver.onFail();
    }

    @Override
    public void onSetFailure(String error) {
        Log.p(this, "onSetFailure: " + error);
        failObserver.onFail();
    }
}
