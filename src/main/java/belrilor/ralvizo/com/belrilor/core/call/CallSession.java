/*
 * Wraps one WebRTC PeerConnection for an audio-only call. The constructor sets up one TURN server
 * and media constraints, creates the connection with itself as observer and attaches a local audio
 * stream. SDP observers drive offer, answer and description calls from outside. Locally found ICE
 * candidates are wrapped as CANDIDATE Call messages for the CandidateListener, and remote ones
 * come in through addIceCandidate. Once ICE reaches CONNECTED the session becomes active and stops
 * accepting descriptions, and after close every operation does nothing.
 */
package belrilor.ralvizo.com.belrilor.core.call;

import java.util.LinkedList;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.core.call.models.Optional;
import belrilor.ralvizo.com.belrilor.debug.Log;

public class CallSession implements PeerConnection.Observer {

    /**
     * Every session creates its own factory.
     */
    protected final PeerConnectionFactory mPeerConnectionFactory = new PeerConnectionFactory();
    /**
     * The same constraints are used to create the connection, the offer and the answer.
     */
    protected final MediaConstraints mMediaConstraints = new MediaConstraints();

    /**
     * Set when ICE connects and cleared by close; while true, local and remote descriptions are
     * ignored.
     */
    private boolean mActive = false;
    protected PeerConnection mPeerConnection;
    private final LinkedList<PeerConnection.IceServer> mIceServers = new LinkedList<>();

    private final ConnectionListener connectionListener;
    private final CandidateListener candidateListener;

    /**
     * Guards reads and disposal of mPeerConnection, so close and canHandlePeerConnection see one
     * consistent value.
     */
    private final Object mPeerConnectionLock = new Object();

    public CallSession(final ConnectionListener connectionListener, final CandidateListener candidateListener) {
        this.connectionListener = connectionListener;
        this.candidateListener = candidateListener;

        // The only ICE server given is a TURN relay.
        mIceServers.add(new PeerConnection.IceServer("turn:203.0.113.10", "TURN_USERNAME", "TURN_PASSWORD"));

        mMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // Asks to receive audio but not video.
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        mMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));

        Log.p(this, "onCreatePeerConnection");
        mPeerConnection = mPeerConnectionFactory.createPeerConnection(mIceServers, mMediaConstraints, this);

        // The stream is attached before any offer or answer is made, so the generated SDP includes
        // the audio track.
        MediaStream mediaStream = mPeerConnectionFactory.createLocalMediaStream("ARDAMS");
        mediaStream.addTrack(mPeerConnectionFactory.createAudioTrack("ARDAMSa0", mPeerConnectionFactory.createAudioSource(new MediaConstraints())));
        mPeerConnection.addStream(mediaStream);
    }

    public interface ConnectionListener {
        void onConnectionEstablished();

    }

    public interface CandidateListener {
        void onSendCandidate(Call candidate);

    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Log.p(this, "onSignalingChange: " + (signalingState != null ? signalingState.name() : "null"));
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Log.p(this, "onIceConnectionChange: " + ((iceConnectionState != null) ? iceConnectionState.name() : "null"));
        // Only CONNECTED notifies the listener, once per entry into that state, and the listener
        // runs before mActive is set.
        if ((iceConnectionState != null) && (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED)) {
            connectionListener.onConnectionEstablished();
            mActive = true;
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        Log.p(this, "onIceConnectionReceivingChange: " + b);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Log.p(this, "onIceGatheringChange: " + ((iceGatheringState != null) ? iceGatheringState.name() : "null"));
    }

    /**
     * Every candidate is sent as soon as WebRTC reports it, while gathering is still going on.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.p(this, ":)-onIceCandidate " + iceCandidate.toString());
        Call candidate = new Call(Call.Type.CANDIDATE, new Optional(iceCandidate));
        candidateListener.onSendCandidate(candidate);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Log.p(this, "onAddStream: " + ((mediaStream != null) ? mediaStream.label() : "label: null"));
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        Log.p(this, "onRemoveStream: " + ((mediaStream != null) ? mediaStream.label() : "label: null"));
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        Log.p(this, "onDataChannel");
    }

    @Override
    public void onRenegotiationNeeded() {
        Log.p(this, "onRenegotiationNeeded");
    }

    /**
     * Can be called more than once; mActive is cleared outside the lock, and disposal and nulling
     * happen inside it.
     */
    public void close() {
        mActive = false;
        synchronized (mPeerConnectionLock) {
            Log.p(this, "close");
            if (mPeerConnection != null) {
                mPeerConnection.dispose();
                mPeerConnection = null;
            }
        }
    }

    protected boolean canHandlePeerConnection() {
        synchronized (mPeerConnectionLock) {
            return mPeerConnection != null;
        }
    }

    /**
     * Does nothing once the session is closed.
     */
    public void addIceCandidate(IceCandidate iceCandidate) {
        if (canHandlePeerConnection()) {
            Log.p(this, ":)-addIceCandidate " + iceCandidate.toString());
            mPeerConnection.addIceCandidate(iceCandidate);
        }
    }

    public void createAnswer(SdpObserver observer) {
        if (canHandlePeerConnection()) {
            Log.p(this, "createAnswer");
            mPeerConnection
                    .createAnswer(observer, mMediaConstraints);
        }
    }

    public void createOffer(SdpObserver observer) {
        if (canHandlePeerConnection()) {
            Log.p(this, "createOffer");
            mPeerConnection
                    .createOffer(observer, mMediaConstraints);
        }
    }

    /**
     * Ignored after connection or close, and then the observer gets no callback.
     */
    public void setLocalDescription(SdpObserver observer, SessionDescription sessionDescription) {
        if (!mActive && canHandlePeerConnection()) {
            Log.p(this, "setLocalDescription");
            mPeerConnection
                    .setLocalDescription(observer, sessionDescription);
        }
    }

    /**
     * Same rule as setLocalDescription: a remote SDP arriving after ICE connects is dropped
     * silently.
     */
    public void setRemoteDescription(SdpObserver observer, SessionDescription sessionDescription) {
        if (!mActive && canHandlePeerConnection()) {
            Log.p(this, "setRemoteDescription");
            mPeerConnection
                    .setRemoteDescription(observer, sessionDescription);
        }
    }

    public boolean isActive() {
        return mActive;
    }

}
