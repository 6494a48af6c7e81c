/*
 * Drives the two asynchronous steps of answering. start asks the session to create an answer,
 * onCreateSuccess stores it and sets it as the local description, and onSetSuccess wraps the
 * stored answer in an ANSWER call for sending. The same observer gets both callbacks, so answer
 * must be stored before the set completes. Any create or set failure is logged and passed to
 * FailObserver.
 */
package belrilor.ralvizo.com.belrilor.core.call.observers;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import belrilor.ralvizo.com.belrilor.core.call.CallSession;
import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.core.call.models.Optional;
import belrilor.ralvizo.com.belrilor.debug.Log;

/**
 * Creates the local answer, sets it as the local description and then hands it on to be sent.
 */
public class AnswerSdpObserver implements SdpObserver {

    private final SendAnswerObserver sendAnswerObserver;
    private final FailObserver failObserver;
    private CallSession session;
    /**
     * Kept between the create and set callbacks, because onSetSuccess receives no description.
     */
    private SessionDescription answer;

    public AnswerSdpObserver(SendAnswerObserver sendAnswerObserver, FailObserver failObserver) {
        this.sendAnswerObserver = sendAnswerObserver;
        this.failObserver = failObserver;
    }

    public void start(CallSession session) {
        this.session = session;
        session.createAnswer(this);
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        answer = sessionDescription;
        session.setLocalDescription(this, sessionDescription);
    }

    @Override
    public void onSetSuccess() {
        sendAnswerObserver.onSendAnswer(new Call(Call.Type.ANSWER, new Optional(answer)));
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
