/*
 * Full-screen screen for a call with one remote user in one chat room. It is launched either with
 * a call id and marked as for this user, or without one. Parameters reads the launch extras, State
 * copies them, and ReferencedViews finds the ActiveCallFragment that shows each call stage.
 * onCreate wakes the display over the lock screen and either starts the call through the
 * CallService singleton or starts the ringtone; CallService callbacks then refresh the fragment. A
 * 30 s timer can end the call, and onPause ends or declines any unfinished call and finishes the
 * screen.
 */
package belrilor.ralvizo.com.belrilor.screens.activeCall;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.ralvizo.shared.base.BaseApplication;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.liveCycle.OnForegroundBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.call.CallService;
import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.MessageSocketObject;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QCall;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;

public class ActiveCallActivity extends SCActivity<ActiveCallActivity.State, ActiveCallActivity.Parameters, ActiveCallActivity.ReferencedViews> implements ActiveCallHandler, CallService.CallListener, SensorEventListener {


    /**
     * Static, so it is shared by all instances: true from onCreate until onPause.
     */
    public static Boolean ACTIVITY_IS_VISIBLE = false;
    /**
     * 30 000 ms, used as both the timer length and its tick interval.
     */
    private static final int MAXIMUM_DURATION_OF_RINGING_IN_MS = 30000;


    /**
     * Registered in onCreate and unregistered in onPause.
     */
    private OnForegroundBroadcastReceiver onForeGroundBroadcastReceiver;
    /**
     * Rebuilt on every onResume and cancelled in onPause.
     */
    private CountDownTimer countDownTimer;

    /**
     * Marks the call as for this user and passes callId. context is cast to Activity, so it must
     * be one.
     */
    public static void startActivityForResult(Integer chatRoomRemoteId, Integer remoteUserRemoteId, ActiveCallFragment.CallType callType, Context context, String callId, int requestCode) {

        Intent intent = new Intent(context, ActiveCallActivity.class);

        intent.putExtra(Parameters.CHAT_ROOM_REMOTE_ID_EXTRAS_KEY, chatRoomRemoteId);
        intent.putExtra(Parameters.REMOTE_USER_REMOTE_ID_EXTRAS_KEY, remoteUserRemoteId);
        intent.putExtra(Parameters.CALL_TYPE_EXTRAS_KEY, callType);
        intent.putExtra(Parameters.CALL_ID_EXTRAS_KEY, callId);
        intent.putExtra(Parameters.IS_CALL_FOR_ME__EXTRAS_KEY, true);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Marks the call as not for this user and passes no call id, so Parameters.callId reads back
     * null. Any Context works here.
     */
    public static void startActivity(Integer chatRoomRemoteId, Integer remoteUserRemoteId, ActiveCallFragment.CallType callType, Context context) {

        Intent intent = new Intent(context, ActiveCallActivity.class);

        intent.putExtra(Parameters.CHAT_ROOM_REMOTE_ID_EXTRAS_KEY, chatRoomRemoteId);
        intent.putExtra(Parameters.REMOTE_USER_REMOTE_ID_EXTRAS_KEY, remoteUserRemoteId);
        intent.putExtra(Parameters.CALL_TYPE_EXTRAS_KEY, callType);
        intent.putExtra(Parameters.IS_CALL_FOR_ME__EXTRAS_KEY, false);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * The CallService singleton, fetched in onCreate.
     */
    private CallService callService;

    private SensorManager sensorManager;
    /**
     * The default proximity sensor, listened to between onResume and onPause.
     */
    private Sensor proximitySensor;

    /**
     * A reading of exactly 0 dims the window to brightness 0.1, and any other value restores full
     * brightness 1.0. Both branches keep the screen on.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if(event.values[0] ==0) {
                WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                layoutParams.screenBrightness = 0.1f;
                layoutParams.dimAmount=0.1f;
                this.getWindow().setAttributes(layoutParams);

            }
            else{
                WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                layoutParams.screenBrightness = 1f;
                layoutParams.dimAmount=0.1f;
                this.getWindow().setAttributes(layoutParams);

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Reads the launch extras. getInt and getBoolean return 0 and false for missing keys, so both
     * ids are never null here and isCallForMe is false when absent. Neither start method writes
     * the device UUID extra, so deviceUUID stays null for them.
     */
    public final class Parameters implements BaseParameters {

        private static final String CHAT_ROOM_REMOTE_ID_EXTRAS_KEY = "CHAT_ROOM_REMOTE_ID_EXTRAS_KEY";
        private static final String CALL_TYPE_EXTRAS_KEY = "CALL_TYPE_EXTRAS_KEY";
        private static final String REMOTE_USER_REMOTE_ID_EXTRAS_KEY = "REMOTE_USER_REMOTE_ID_EXTRAS_KEY";
        private static final String DEVICE_UUID_EXTRAS_KEY = "DEVICE_UUID_EXTRAS_KEY";
        private static final String IS_CALL_FOR_ME__EXTRAS_KEY = "IS_CALL_FOR_ME__EXTRAS_KEY";
        private static final String CALL_ID_EXTRAS_KEY = "CALL_ID_EXTRAS_KEY";

        private Integer chatRoomRemoteId;
        private String deviceUUID;
        private Integer remoteUserRemoteId;
        private ActiveCallFragment.CallType callType;
        private Boolean isCallForMe;
        private String callId;

        @Override
        public void load(Bundle bundle) {
            chatRoomRemoteId = bundle.getInt(CHAT_ROOM_REMOTE_ID_EXTRAS_KEY);
            deviceUUID = bundle.getString(DEVICE_UUID_EXTRAS_KEY);
            remoteUserRemoteId = bundle.getInt(REMOTE_USER_REMOTE_ID_EXTRAS_KEY);
            // CallType travels as a Serializable extra and is cast back here.
            callType = (ActiveCallFragment.CallType) bundle.getSerializable(CALL_TYPE_EXTRAS_KEY);
            callId = bundle.getString(CALL_ID_EXTRAS_KEY);
            isCallForMe = bundle.getBoolean(IS_CALL_FOR_ME__EXTRAS_KEY);
        }
    }

    /**
     * Instance-saved copy of the call parameters. callId is not part of it and is always read from
     * Parameters.
     */
    public final class State implements BaseState {

        private static final String CHAT_ROOM_REMOTE_ID_BUNDLE_KEY = "CHAT_ROOM_REMOTE_ID_BUNDLE_KEY";
        private static final String DEVICE_UUID_BUNDLE_KEY = "DEVICE_UUID_BUNDLE_KEY";
        private static final String REMOTE_USER_REMOTE_ID_BUNDLE_KEY = "REMOTE_USER_REMOTE_ID_BUNDLE_KEY";
        private static final String CALL_TYPE_BUNDLE_KEY = "CALL_TYPE_BUNDLE_KEY";
        private static final String IS_CALL_FOR_ME__BUNDLE_KEY = "IS_CALL_FOR_ME__BUNDLE_KEY";

        private Integer chatRoomRemoteId;
        private String deviceUUID;
        private Integer remoteUserRemoteId;
        private ActiveCallFragment.CallType callType;
        private Boolean isCallForMe;

        public State(Parameters parameters) {
            chatRoomRemoteId = parameters.chatRoomRemoteId;
            deviceUUID = parameters.deviceUUID;
            remoteUserRemoteId = parameters.remoteUserRemoteId;
            callType = parameters.callType;
            isCallForMe = parameters.isCallForMe;
        }

        @Override
        public void saveInstanceState(Bundle bundle) {
            // putInt needs a primitive, so null ids are skipped, and restoreInstanceState then
            // reads them as 0.
            if (chatRoomRemoteId != null) {
                bundle.putInt(CHAT_ROOM_REMOTE_ID_BUNDLE_KEY, chatRoomRemoteId);
            }
            if (deviceUUID != null) {
                bundle.putString(DEVICE_UUID_BUNDLE_KEY, deviceUUID);
            }
            if (remoteUserRemoteId != null) {
                bundle.putInt(REMOTE_USER_REMOTE_ID_BUNDLE_KEY, remoteUserRemoteId);
            }
            // putSerializable accepts null, so these need no check.
            bundle.putSerializable(CALL_TYPE_BUNDLE_KEY, callType);
            bundle.putSerializable(IS_CALL_FOR_ME__BUNDLE_KEY, isCallForMe);

        }

        /**
         * isCallForMe is not read back here, so it keeps the value the State was built with.
         */
        @Override
        public void restoreInstanceState(Bundle bundle) {
            chatRoomRemoteId = bundle.getInt(CHAT_ROOM_REMOTE_ID_BUNDLE_KEY);
            deviceUUID = bundle.getString(DEVICE_UUID_BUNDLE_KEY);
            remoteUserRemoteId = bundle.getInt(REMOTE_USER_REMOTE_ID_BUNDLE_KEY);
            callType = (ActiveCallFragment.CallType) bundle.getSerializable(CALL_TYPE_BUNDLE_KEY);
        }
    }

    /**
     * Holds only the fragment; there are no plain views to reference.
     */
    public final class ReferencedViews implements BaseReferencedViews {

        private ActiveCallFragment activeCallFragment;

        @Override
        public void referenceViews(View rootView) {

        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {
            // The layout must contain R.id.active_call_fragment, since onPause and the CallService
            // callbacks use this fragment directly.
            activeCallFragment = (ActiveCallFragment) fragmentManager.findFragmentById(R.id.active_call_fragment);
        }

        @Override
        public void modifyViews(Context context) {

        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    @Override
    protected Parameters initiateParameters() {
        return new Parameters();
    }

    @Override
    protected State initiateState(Parameters parameters) {
        return new State(parameters);
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected Integer setActivityLayout() {
        return R.layout.active_call__activity_layout;
    }

    /**
     * This hook and the following ones return null or false for the base class's menu, toolbar,
     * title, drawer, add-button and broadcast-receiver hooks.
     */
    @Override
    protected Integer setMenuLayout() {
        return null;
    }

    @Override
    protected Integer setToolbarId() {
        return null;
    }

    @Override
    protected String setActivityTitle() {
        return null;
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawer) {

    }

    @Override
    public void onBackPressed() {
        // back is ignored while the call screen is shown
    }

    @Override
    protected Integer setAddButtonContentDrawable() {
        return null;
    }

    @Override
    protected ColorStateList setAddButtonBackground() {
        return null;
    }

    @Override
    protected Integer setAddButtonContentDescription() {
        return null;
    }

    @Override
    protected boolean useBroadcastReceiver() {
        return false;
    }

    @Override
    protected boolean enableAddButton() {
        return false;
    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem menuItem) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITY_IS_VISIBLE = true;

        onForeGroundBroadcastReceiver = new OnForegroundBroadcastReceiver();
        // Clears the brightness override and sets flags that turn the screen on, dismiss the
        // keyguard and show the window over the lock screen.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IntentFilter filter = new IntentFilter(OnForegroundBroadcastReceiver.INTENT_FILTER__KEY);
        // Priority 100 places this receiver early among ordered broadcasts for the same action.
        filter.setPriority(100);

        this.registerReceiver(onForeGroundBroadcastReceiver, filter);

        callService = CallService.get();

        // callType must be non-null. An OUTGOING call is set up through CallService with this
        // screen as listener, an INCOMING one only attaches the listener and starts the ringtone,
        // and any other type does neither.
        if (state.callType.equals(ActiveCallFragment.CallType.OUTGOING)) {
            callService.initCall(state.chatRoomRemoteId, state.remoteUserRemoteId, this);
        } else if (state.callType.equals(ActiveCallFragment.CallType.INCOMING)) {
            callService.setCallListener(this);
            BaseApplication.getRingingService().startCallRinging();
        }

        // proximity sensor used to dim the screen during the call
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Repeats the window setup from onCreate each time the screen becomes visible again, clearing
     * any brightness the proximity handler set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensor listening is paired with unregisterListener in onPause. The timer is only created
        // here; startCountDownTimer must be called to run it.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        countDownTimer = initializeCountDownTimer();

    }

    @Override
    protected void onPause() {
        // Any pause finishes this screen and ends its call session, so another activity coming to
        // the front also ends it.
        ACTIVITY_IS_VISIBLE = false;

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; catching it lets the rest of the teardown still run.
            this.unregisterReceiver(onForeGroundBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Unless the fragment already shows CALL_FINISHED: with no service state the call is
        // declined, a running call or one this side placed is ended, and anything else is declined.
        CallService.State callServiceState = callService.getState();
        ActiveCallFragment.CallType fragmentCallType = referencedViews.activeCallFragment.getCurrentCallType();

        if (!ActiveCallFragment.CallType.CALL_FINISHED.equals(fragmentCallType)) {
            if (callServiceState == null) {
                CallService.get().declineCall(getChatRoomRemoteId(), getRemoteUserRemoteId(), getCallId());
            } else {
                // For example, a call for this user that the fragment shows as INCOMING is
                // declined, while the same call shown as RUNNING_CALL is ended.
                if (ActiveCallFragment.CallType.RUNNING_CALL.equals(fragmentCallType) || !isCallForMe()) {
                    CallService.get().endCall();
                } else
                    CallService.get().declineCall(getChatRoomRemoteId(), getRemoteUserRemoteId(), getCallId());
            }

        }

            sensorManager.unregisterListener(this);
        // Stops any tone whichever branch ran above.
        BaseApplication.getRingingService().stopRinging();
        this.finish();
        // countDownTimer is assigned in onResume, which always runs before onPause.
        countDownTimer.cancel();
        Log.i(":)", "ukoncenie hovoru");
        // When the app was brought up from the background, the flag is cleared and the home screen
        // is launched, so the user returns to the launcher.
        if (BaseApplication.isStartedFromBackground()) {
            BaseApplication.setStartedFromBackground(false);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onPause();
    }

    @Override
    public ActiveCallFragment.CallType getCallType() {
        return state.callType;
    }

    @Override
    public Integer getRemoteUserRemoteId() {
        return state.remoteUserRemoteId;
    }

    @Override
    public Integer getChatRoomRemoteId() {
        return state.chatRoomRemoteId;
    }

    /**
     * stopRinging, stopRingingSignal and stopBusySignal all make the same stopRinging call on the
     * ringing service.
     */
    @Override
    public void stopRinging() {
        BaseApplication.getRingingService().stopRinging();
    }

    @Override
    public void startRingingSignal() {
        BaseApplication.getRingingService().playRingingTone();
    }

    @Override
    public void stopRingingSignal() {
        BaseApplication.getRingingService().stopRinging();
    }

    @Override
    public void startBusySignal() {
        BaseApplication.getRingingService().playBusyTone();
    }

    @Override
    public void stopBusySignal() {
        BaseApplication.getRingingService().stopRinging();
    }

    /**
     * Comes from Parameters, not State, so it is not part of the saved instance state.
     */
    @Override
    public String getCallId() {
        return parameters.callId;
    }

    @Override
    public void finishActivity() {
        this.finish();
    }

    @Override

    public boolean isCallForMe() {
        // Unboxes the Boolean, which the constructor took from Parameters, where getBoolean never
        // yields null.
        return state.isCallForMe;
    }

    @Override
    public void onCallStatus(Call.Type type, MessageSocketObject message) {
        // Only messages for this screen's chat room update the fragment.
        if (message.getChatroom().equals(state.chatRoomRemoteId)) {
            String oldText = message.getText();
            JSONObject enhancedText = null;
            try {
                // The text is parsed as JSON: "hello" throws JSONException and leaves a reason of
                // "". optString also gives "" when the key named by R.string.reason is missing.
                enhancedText = new JSONObject(oldText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String reason = enhancedText == null ? "" : enhancedText.optString(this.getString(R.string.reason));
            referencedViews.activeCallFragment.refreshFragment(type, reason);
        }
    }

    @Override
    public void onCallEstablished() {
        // Establishment carries no reason, so an empty one is passed.
        referencedViews.activeCallFragment.refreshFragment(Call.Type.ESTABLISHED, "");
    }

    @Override
    protected void onCallInitReceived(MessageSocketObject response, String uuid) {
        // A new call that arrives while this one is active is declined and recorded as MISSED
        // (declineCall replaces the row); the active call keeps its id, room and user.
        String activeCallId = Call.getCallId();
        QCall.createCall(response.getUser(),
                belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call.CallState.MISSED,
                uuid);
        CallService.get().declineCall(response.getChatroom(), response.getUser(), uuid);
        // Set after declineCall so that the active call's id, room and user are the ones left in
        // place.
        Call.setCallId(activeCallId);
        CallService.get().setChatRoomId(state.chatRoomRemoteId);
        CallService.get().setUserId(state.remoteUserRemoteId);
    }

    @Override
    protected void onApplicationMinimize() {
    }

    @Override
    protected void onApplicationMaximize() {
        // Returning to the foreground opens LoginActivity, passing 1.
        LoginActivity.startActivity(this, 1);
    }

    /**
     * The tick interval equals the duration, so only onFinish matters. After 30 s it ends the
     * call, shows it ended (so onPause does not end it again), swaps ringing for the busy tone and
     * finishes the screen 2000 ms later.
     */
    public CountDownTimer initializeCountDownTimer() {
        // Created unstarted; startCountDownTimer runs it, and cancelCountDownTimer or onPause
        // stops it.
        return new CountDownTimer(MAXIMUM_DURATION_OF_RINGING_IN_MS, MAXIMUM_DURATION_OF_RINGING_IN_MS) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                CallService.get().endCall();
                referencedViews.activeCallFragment.refreshFragment(Call.Type.END, "");
                // onFinish runs on the thread that built the timer, the main thread by way of
                // onResume, so this Handler posts the finish there.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ActiveCallActivity.this.finish();
                    }
                }, ActiveCallFragment.TIME_DELAY_AFTER_CALL_ENDS);
                ActiveCallActivity.this.stopRinging();
                ActiveCallActivity.this.startBusySignal();
            }
        };
    }

    public void startCountDownTimer() {
        countDownTimer.start();
    }

    /**
     * Cancelling a timer that is unstarted or already finished has no effect.
     */
    public void cancelCountDownTimer() {
        countDownTimer.cancel();
    }
}
