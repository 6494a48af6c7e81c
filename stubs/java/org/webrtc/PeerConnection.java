// Stand-in for org.webrtc.PeerConnection of the WebRTC Android library (not served by any
// registry here). No network and no media: it negotiates descriptions only. Every call answers
// asynchronously on the signalling thread: createOffer/createAnswer give a placeholder SDP,
// setLocal/RemoteDescription store it and report success; after the local description is set
// it reports one local ICE candidate, and once both descriptions are set the ICE connection
// state becomes CONNECTED. After dispose() nothing is reported any more.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class PeerConnection {

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final String SDP = "v=0\r\ns=-\r\nt=0 0\r\nm=audio 9 RTP/AVP 0\r\na=mid:audio\r\n";

    private final Observer observer;
    private final Executor signalingThread;
    private final List<MediaStream> localStreams = new LinkedList<>();
    private final List<IceCandidate> remoteCandidates = new LinkedList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile boolean disposed;

    PeerConnection(Observer observer, Executor signalingThread) {
        this.observer = observer;
        this.signalingThread = signalingThread;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    /**
     * Always returns true, even before a remote description is set, where the library refuses the
     * candidate and returns false.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteCandidates.add(candidate);
    }

    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, SDP));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                    sdpObserver.onCreateFailure("no remote offer to answer");
                } else {
                    sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, SDP));
                }
            }
        });
    }

    /**
     * Reports onSetSuccess for any description, null included, without checking it against the
     * signalling state; onSetFailure is never called, and onSignalingChange and
     * onIceGatheringChange never fire.
     */
    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                localDescription = sdp;
                sdpObserver.onSetSuccess();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                observer.onIceCandidate(new IceCandidate("audio", 0, "candidate:stand-in"));
            }
        });
        connectIfNegotiated();
    }

    /**
     * Setting a remote description never calls onAddStream, which the library does when the
     * description carries a stream.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                remoteDescription = sdp;
                sdpObserver.onSetSuccess();
            }
        });
        connectIfNegotiated();
    }

    public void dispose() {
        disposed = true;
    }

    /** Queued after a description's own callbacks, so they are all reported first. */
    private void connectIfNegotiated() {
        post(new Runnable() {
            @Override
            public void run() {
                // Jumps from NEW straight to CONNECTED; the library reports CHECKING in between
                // and can reach FAILED or DISCONNECTED, which never happens here.
                if (localDescription != null && remoteDescription != null && iceConnectionState == IceConnectionState.NEW) {
                    iceConnectionState = IceConnectionState.CONNECTED;
                    observer.onIceConnectionChange(iceConnectionState);
                }
            }
        });
    }

    private void post(final Runnable callback) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    callback.run();
                }
            }
        });
    }
}
