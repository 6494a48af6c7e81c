/*
 * Runs call signalling as one process-wide singleton that sends and receives Call messages as chat
 * messages of the call message type. Outgoing actions (init, accept, decline, end) are serialized
 * and emitted by sendMessage into the current chat room. Incoming call messages arrive through
 * EventBus in onEventMainThread, go to the listener, and, if another device sent them, go to
 * handlers that create a CallSession and run the offer/answer SDP observers. Progress is kept in
 * mState and mCallerState, and every outcome is written to the QCall history keyed by the call id
 * that Call holds statically. injectContext must run before any message is sent or handled.
 */
package belrilor.ralvizo.com.belrilor.core.call;

import android.content.Context;
import android.os.Handler;

import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.shared.helpers.DeviceHelper;

import de.greenrobot.event.EventBus;

import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.core.call.models.Candidate;
import belrilor.ralvizo.com.belrilor.core.call.observers.AnswerSdpObserver;
import belrilor.ralvizo.com.belrilor.core.call.observers.FailObserver;
import belrilor.ralvizo.com.belrilor.core.call.observers.OfferSdpObserver;
import belrilor.ralvizo.com.belrilor.core.call.observers.RemoteSdpObserver;
import belrilor.ralvizo.com.belrilor.core.call.observers.RemoteSetObserver;
import belrilor.ralvizo.com.belrilor.core.call.observers.SendAnswerObserver;
import belrilor.ralvizo.com.belrilor.core.call.observers.SendOfferObserver;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.SendMessageRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.MessageSocketObject;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QCall;
import belrilor.ralvizo.com.belrilor.debug.Log;

public class CallService implements CallSession.ConnectionListener, CallSession.CandidateListener, FailObserver,
        SendOfferObserver, SendAnswerObserver {

    /**
     * Built eagerly when the class loads; the constructor registers with EventBus and creates a
     * Handler, which needs a Looper on whichever thread first touches CallService.
     */
    private static CallService INSTANCE = new CallService();

    /**
     * Replaced by initCall, acceptCall and setCallListener; declineCall keeps whatever listener
     * was set before.
     */
    private CallListener mListener;
    /**
     * Null until the first call; INIT_SENT after initCall, ACCEPTED after acceptCall or an
     * incoming ACCEPT, OFFER_SENT once the offer is sent, OFFER_RECEIVED once a remote description
     * is set, and FREE two seconds after an end.
     */
    private State mState;
    private CallerState mCallerState;

    private Context context;
    /**
     * Stamped on every outgoing message and compared with the sender's uuid on incoming ones, so
     * this device does not act on messages carrying its own uuid.
     */
    private String myUUID;


    public static CallService get() {
        return INSTANCE;
    }

    private CallService() {
        EventBus.getDefault().register(this);
        mHandler = new Handler();
    }

    public CallerState getCallerState() {
        return mCallerState;
    }

    private Handler mHandler;

    public State getState() {
        return mState;
    }

    /**
     * Must run before the first call message arrives or is sent, because a null myUUID makes
     * equalsIgnoreCase throw in onEventMainThread.
     */
    public void injectContext(Context context) {
        this.context = context;
        myUUID = DeviceHelper.getDeviceUUID(context);
    }

    /**
     * The private constructor runs only once, so after this the singleton never receives socket
     * events again.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    // db relations
    private int userId;
    /**
     * Both are overwritten by every call entry point; chatRoomId picks the room that sendMessage
     * writes to, and userId owns the history records.
     */
    private int chatRoomId;

    @Override
    public void onSendCandidate(Call call) {
        Log.p(this, "onSendCandidate");
        sendMessage(call);
    }

    /**
     * EventBus delivers every MessageSocketObject here on the main thread; non-call messages are
     * ignored.
     */
    public void onEventMainThread(MessageSocketObject socketObject) {

        // type 2 marks call signalling messages
        if (socketObject.getType().intValue() == MessageType.CALL_MESSAGE.getMessageType()) {

            Call call = Call.create(socketObject.getText());

            if (mListener != null) {
                // The listener sees every call message, including ones this device sent itself.
                mListener.onCallStatus(call.type, socketObject);
            }

            if (!myUUID.equalsIgnoreCase(socketObject.getUuid())) {
                // INIT and FAILURE have no case here, so an incoming INIT or FAILURE only reaches
                // the listener.
                switch (call.type) {
                    case ACCEPT:
                        onCallAccepted();
                        break;
                    case CANDIDATE:
                        onCandidateReceived(call);
                        break;
                    case DECLINE:
                        onCallDeclined();
                        break;
                    case OFFER:
                        onOfferReceived(call);
                        break;
                    case ANSWER:
                        onAnswerReceived(call);
                        break;
                    case END:
                        // The sender's user id, not the stored userId, owns any missed record made
                        // for this end.
                        onEndCall(socketObject.getUser(), call);
                        break;

                    default:
                        break;
                }
            }

        }
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void initCall(int chatRoomId, int userId, CallListener callListener) {
        Log.p(this, "initCall");
        this.chatRoomId = chatRoomId;
        this.userId = userId;
        setCallListener(callListener);

        // A fresh id is generated before the INIT is built, and call.idCall from that message then
        // keys the history record.
        Call.generateCallId();
        Call call = new Call(Call.Type.INIT);
        sendMessage(call);
        mState = State.INIT_SENT;
        mCallerState = CallerState.CALLING;
        // OUTGOING is written only if no record with this id exists yet.
        if (QCall.getCallByExternalCallId(call.idCall) == null) {
            QCall.createCall(userId,
                    belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call.CallState.OUTGOING,
                    call.idCall);
        }
    }

    /**
     * Callee side: the caller's id is adopted before ACCEPT is sent so that every later message
     * carries it. The caller reacts to ACCEPT in onCallAccepted, and an INCOMING record is always
     * written.
     */
    public void acceptCall(int chatRoomId, int userId, String callId, CallListener callListener) {
        Log.p(this, "acceptCall: " + callId);
        this.chatRoomId = chatRoomId;
        this.userId = userId;
        setCallListener(callListener);

        Call.setCallId(callId);
        mCallerState = CallerState.CALLED;
        sendMessage(new Call(Call.Type.ACCEPT));
        mState = State.ACCEPTED;
        QCall.createCall(userId,
                belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call.CallState.INCOMING,
                callId);

    }

    public void declineCall(int chatRoomId, int userId, String externalCallId) {
        declineCall(chatRoomId, userId, externalCallId, null);
    }

    /**
     * Any existing record for this id is removed and replaced with a MISSED one, so a declined
     * call is always recorded as missed on this side.
     */
    public void declineCall(int chatRoomId, int userId, String externalCallId, String reason) {
        Log.p(this, "declineCall");
        this.chatRoomId = chatRoomId;
        this.userId = userId;

        Call.setCallId(externalCallId);
        mCallerState = CallerState.CALLED;

        if (reason == null) {
            sendMessage(new Call(Call.Type.DECLINE));
        } else {
            sendMessage(new Call(Call.Type.DECLINE, reason));
        }

        belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call dbCall = QCall.getCallByExternalCallId(externalCallId);
        if (dbCall != null) {
            QCall.removeCall(dbCall);
        }

        QCall.createCall(userId,
                belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call.CallState.MISSED,
                externalCallId);

    }

    /**
     * The END goes out first, then local cleanup runs with the stored userId and no Call, so
     * onEndCall falls back to Call.getCallId().
     */
    public void endCall() {
        Log.p(this, "endCall");
        sendMessage(new Call(Call.Type.END));
        onEndCall(userId, null);
    }


    /**
     * State returns to FREE only after 2000 ms, and until then it keeps its last value. With a
     * session, the connection is closed and dropped. Without one, a MISSED record is added only if
     * none exists. For example, a callee that gets END while still ringing has no record and gets
     * MISSED, while a caller ending before acceptance already has OUTGOING, so nothing is added.
     */
    private void onEndCall(int userId, Call serializedCall) {
        Log.p(this, "onEndCall");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mState = State.FREE;
            }
        }, 2000);

        if (session != null) {
            session.close();
            session = null;
        } else {
            String externalId;
            if (serializedCall != null) {
                externalId = serializedCall.idCall;
            } else {
                externalId = Call.getCallId();
            }

            if (QCall.getCallByExternalCallId(externalId) == null) {
                QCall.createCall(userId,
                        belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call.CallState.MISSED,
                        externalId);
            }
        }

    }

    /**
     * Created when ACCEPT (caller) or OFFER (callee) arrives, and null again after an end.
     */
    private CallSession session;

    /**
     * Caller side: the new session creates the offer, and this service acts as fail and send-offer
     * observer, so onSendOffer sends it and sets OFFER_SENT.
     */
    private void onCallAccepted() {
        Log.p(this, "onCallAccepted");
        session = new CallSession(this, this);
        mState = State.ACCEPTED;
        new OfferSdpObserver(this, this)
                .start(session);

        QCall.getCallByExternalCallId(Call.getCallId());

    }

    /**
     * Callee side: the remote offer must be set before an answer can be created, so the answer
     * observer starts only inside the callback.
     */
    private void onOfferReceived(Call call) {
        Log.p(this, "onOfferReceived");
        session = new CallSession(this, this);
        new RemoteSdpObserver(call, this)
                .start(session, new RemoteSetObserver() {
                    @Override
                    public void onRemoteDescriptionSet() {
                        mState = State.OFFER_RECEIVED;
                        new AnswerSdpObserver(CallService.this, CallService.this)
                                .start(session);
                    }
                });
    }

    /**
     * Caller side: the answer is applied to the session created in onCallAccepted.
     */
    private void onAnswerReceived(Call call) {
        Log.p(this, "onAnswerReceived");
        new RemoteSdpObserver(call, this)
                .start(session, new RemoteSetObserver() {
                    @Override
                    public void onRemoteDescriptionSet() {
                        mState = State.OFFER_RECEIVED;
                    }
                });
    }

    /**
     * Caller side: the caller's record for this id is replaced by a new OUTGOING one.
     */
    private void onCallDeclined() {
        Log.p(this, "onCallDeclined");


        belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call dbCall = QCall.getCallByExternalCallId(Call.getCallId());
        if (dbCall != null) {
            QCall.removeCall(dbCall);
        }

        QCall.createCall(userId,
                belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call.CallState.OUTGOING,
                Call.getCallId());
    }

    /**
     * Exceptions from the candidate setter are printed and swallowed, so a bad candidate does not
     * escape the EventBus handler.
     */
    private void onCandidateReceived(Call call) {
        Log.p(this, "onCandidateReceived");
        try {
            new Candidate.Setter(this, session, call.optional.candidate)
                    .set(mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(Call call) {
        // The Call JSON is wrapped as a chat message with this device's uuid and 0L, then emitted
        // with a SEND_MESSAGE ack; chatRoomId must already be set.
        SendMessageRequest sendMessageChatRequest = new SendMessageRequest(chatRoomId, call.json(), myUUID, 0L, MessageType.CALL_MESSAGE.getMessageType());
        SocketObject socketObject = new SocketObject<>(sendMessageChatRequest);
        Log.p("->CALL", socketObject.toString());
        SocketAndHTTPCommunicationManager.get().emit(socketObject, sendMessageChatRequest.getMethod(), new BaseAck(ApiMethod.SEND_MESSAGE));
    }

    /**
     * Only tells the peer; local state and session stay as they are.
     */
    @Override
    public void onFail() {
        Log.p(this, "onFail");
        sendMessage(new Call(Call.Type.FAILURE));
    }

    @Override
    public void onSendOffer(Call call) {
        sendMessage(call);
        mState = State.OFFER_SENT;
    }

    @Override
    public void onSendAnswer(Call call) {
        sendMessage(call);
    }

    /**
     * CallSession calls this when ICE reaches CONNECTED; mState is not changed here.
     */
    @Override
    public void onConnectionEstablished() {
        mListener.onCallEstablished();
    }

    public void setCallListener(CallListener callListener) {
        this.mListener = callListener;

    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public interface CallListener {
        void onCallEstablished();

        void onCallStatus(Call.Type callType, MessageSocketObject messageSocketObject);
    }

    public enum State {
        FREE,
        INIT_SENT,
        RECEIVED,
        ACCEPTED,
        OFFER_SENT,
        OFFER_RECEIVED,
        CONNECTION_ESTABLISHED
    }

    /**
     * CALLING marks the side that ran initCall, and CALLED marks the side that accepted or
     * declined.
     */
    public enum CallerState {
        UNDEFINED,
        CALLING,
        CALLED
    }

}
