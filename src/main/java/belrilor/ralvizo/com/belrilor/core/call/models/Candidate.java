/*
 * Carries an ICE candidate through JSON and feeds received ones into the call session. The
 * constructor copies the three public fields out of an IceCandidate, and toIceCandidate rebuilds
 * one from them. Setter checks for a missing session and then a missing candidate before it posts
 * the add to a Handler's thread.
 */
package belrilor.ralvizo.com.belrilor.core.call.models;

import android.os.Handler;

import org.webrtc.IceCandidate;

import belrilor.ralvizo.com.belrilor.core.call.CallSession;
import belrilor.ralvizo.com.belrilor.core.call.observers.FailObserver;

/**
 * Serializable copy of an ICE candidate (IceCandidate's own fields are final, which Strings.GSON
 * leaves out).
 */
public class Candidate {

    public String sdpMid;
    /**
     * Zero-based index of the media line in the SDP that this candidate belongs to.
     */
    public int sdpMLineIndex;
    public String sdp;

    public Candidate(IceCandidate iceCandidate) {
        this.sdpMid = iceCandidate.sdpMid;
        this.sdpMLineIndex = iceCandidate.sdpMLineIndex;
        this.sdp = iceCandidate.sdp;
    }

    public IceCandidate toIceCandidate() {
        return new IceCandidate(sdpMid, sdpMLineIndex, sdp);
    }

    /**
     * Adds a received candidate to the session on the handler's thread.
     */
    public static class Setter {

        private final FailObserver failObserver;
        private final CallSession session;
        private final Candidate candidate;

        public Setter(FailObserver failObserver, CallSession session, Candidate candidate) {
            this.failObserver = failObserver;
            this.session = session;
            this.candidate = candidate;
        }

        public void set(Handler handler) {
            // A candidate that arrives before the offer made a session is dropped.
            if (session == null) {
                return;
            }
            // A session exists but the message had no candidate payload, which is reported as a
            // failure instead of being ignored.
            if (candidate == null) {
                failObserver.onFail();
                return;
            }
            // Posted rather than run inline, so addIceCandidate runs on the handler's thread
            // instead of the caller's.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    session.addIceCandidate(candidate.toIceCandidate());
                }
            });
        }
    }
}
