/*
 * Holds one payload: each constructor fills one field and leaves the other null, so a message
 * carries either candidate or sdp.
 */
package belrilor.ralvizo.com.belrilor.core.call.models;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Payload of a call message: the ICE candidate of a CANDIDATE, or the SDP of an OFFER or ANSWER.
 */
public class Optional {

    public Candidate candidate;
    public String sdp;

    public Optional(IceCandidate iceCandidate) {
        this.candidate = new Candidate(iceCandidate);
    }

    public Optional(SessionDescription sessionDescription) {
        // Only the SDP text is kept, not its type; RemoteSdpObserver rebuilds the type from
        // Call.type.
        this.sdp = sessionDescription.description;
    }
}
