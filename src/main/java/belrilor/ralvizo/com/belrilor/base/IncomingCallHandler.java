/*
 * Filters call messages arriving over the socket and decides whether an incoming call opens the
 * call screen. handleIncomingCall ignores non-call messages and ones this device sent, parses the
 * call payload, and measures its age from the server timestamp. Only INIT calls younger than four
 * minutes go further, either to the current SCActivity or straight to onCallInitReceived. That
 * method starts the active call screen when the connection is fast and no call with that external
 * id is stored yet. On a slow connection it declines the call with a bad-connection message.
 */
package belrilor.ralvizo.com.belrilor.base;

import android.content.Context;

import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.helpers.DateAndTimeHelper;
import com.ralvizo.shared.helpers.ConnectionHelper;
import com.ralvizo.shared.helpers.DeviceHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.call.CallService;
import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.MessageSocketObject;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QCall;
import belrilor.ralvizo.com.belrilor.screens.activeCall.ActiveCallActivity;
import belrilor.ralvizo.com.belrilor.screens.activeCall.ActiveCallFragment;

public class IncomingCallHandler {

    // CONSTANTS ---------------------------------------------------------------------------------
    private static final int START_CALL_ACTIVITY_REQUEST_CODE = 90;
    /**
     * Sixty thousand as a long; dividing a millisecond difference by it gives whole minutes,
     * rounded down.
     */
    private static final Long MILLISECONDS_IN_MINUTES = 60 * 1000l;
    /**
     * Exclusive bound: a call 3 min 59 s old has age 3 and is accepted, while one exactly 4 min
     * old has age 4 and is dropped.
     */
    private static final int MAXIMUM_AGE_OF_ACCEPTED_CALL_IN_MINUTES = 4;

    // HANDLING EVENTS THAT COMES FROM SOCKET IO ---------------------------------------------------
    public static void handleIncomingCall(MessageSocketObject callSocketObject, Context context) {
        if (MessageType.CALL_MESSAGE.getMessageType() == callSocketObject.getType() && !DeviceHelper.isMine(context, callSocketObject.getUuid())) {
            Call callEvent = Call.create(callSocketObject.getText());
            Date ongoingTime = Calendar.getInstance().getTime();
            String sendAt = callSocketObject.getUpdatedAt();
            // Defaults to now, so if the timestamp fails to parse the age comes out near zero and
            // the call counts as fresh.
            Date sendTime = Calendar.getInstance().getTime();
            try {
                sendTime = DateAndTimeHelper.parseDateFromServer(sendAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Absolute value, so a send time ahead of the local clock by five minutes also yields
            // age 5 and is dropped.
            long diffInMiliseconds = Math.abs(ongoingTime.getTime() - sendTime.getTime());
            long ageOfCall = diffInMiliseconds / MILLISECONDS_IN_MINUTES;
            // Only INIT events younger than the maximum age act here; any other call type, and a
            // call delivered late, is dropped. An SCActivity handles it through its
            // onCallInitReceived (the call screen declines a second call).
            if (Call.Type.INIT.equals(callEvent.type) && ageOfCall < MAXIMUM_AGE_OF_ACCEPTED_CALL_IN_MINUTES) {
                if (context instanceof SCActivity) {
                    ((SCActivity<?, ?, ?>) context).onCallInitReceived(callSocketObject, callEvent.idCall);
                } else {
                    onCallInitReceived(callSocketObject, callEvent.idCall, context);
                }
            }

        }
    }

    // CALL EVENTS ---------------------------------------------------------------------------------
    static void onCallInitReceived(MessageSocketObject callSocketObject, String externalCallId, Context context) {
        belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call qCall = QCall.getCallByExternalCallId(externalCallId);
        // Acts only when no call with this external id is stored yet, so a repeated INIT for a
        // known call does nothing.
        if (qCall == null) {
            if (ConnectionHelper.isConnectedFast(context)) {
                ActiveCallActivity.startActivityForResult(callSocketObject.getChatroom(), callSocketObject.getUser(), ActiveCallFragment.CallType.INCOMING, context, externalCallId, START_CALL_ACTIVITY_REQUEST_CODE);
            } else {
                // The message comes from the application's resources rather than the passed
                // context, whichever Context type that is.
                String simpleEndMessage = BaseApplication.getInstance().getResources().getString(R.string.bad_connection);
                CallService.get().declineCall(callSocketObject.getChatroom(), callSocketObject.getUser(), externalCallId, simpleEndMessage);
            }
        }
    }

}
