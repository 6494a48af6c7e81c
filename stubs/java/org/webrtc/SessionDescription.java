// Stand-in for org.webrtc.SessionDescription of the WebRTC Android library (not served by any
// registry here): an SDP text and its type.
package org.webrtc;

public class SessionDescription {

    /**
     * Lacks the canonicalForm and fromCanonicalForm methods of the library's Type.
     */
    public enum Type { OFFER, PRANSWER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
