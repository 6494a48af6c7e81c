// Stand-in for org.webrtc.MediaConstraints of the WebRTC Android library (not served by any
// registry here): key/value lists the stand-in PeerConnection does not interpret.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {

    /**
     * Has no getKey, getValue, equals or hashCode, unlike the library's KeyValuePair.
     */
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<>();
    public final List<KeyValuePair> optional = new LinkedList<>();
}
