// Stand-in for org.webrtc.MediaStream of the WebRTC Android library (not served by any registry
// here): a labelled list of audio tracks, no media.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaStream {

    private final String label;
    /**
     * Private here; WebRTC's MediaStream exposes audioTracks as a public field.
     */
    private final List<AudioTrack> audioTracks = new LinkedList<>();

    MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public String label() {
        return label;
    }
}
