// Stand-in for org.webrtc.PeerConnectionFactory of the WebRTC Android library (not served by any
// registry here). No native code, no media: it makes the stand-in PeerConnections, which call
// their observers back on one shared signalling thread, as the real library does on its own.
package org.webrtc;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PeerConnectionFactory {

    private static final ExecutorService SIGNALING_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "webrtc-signaling");
            thread.setDaemon(true);
            return thread;
        }
    });

    public PeerConnectionFactory() {
    }

    /** Nothing to load without native code; reports success. */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
                                                   boolean initializeVideo, boolean videoHwAcceleration) {
        return true;
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        // The ICE servers and constraints are ignored, and a PeerConnection is always returned,
        // where the library gives null when native creation fails.
        return new PeerConnection(observer, SIGNALING_THREAD);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack();
    }
}
