/*
 * Shows the active-call screen. It loads the remote user's row from the content provider by the
 * remote id the handler supplies, then renders one of several layouts chosen by a CallType
 * constant. refreshFragment maps call signal types onto those constants and records the current
 * one. Each constant rewrites the views on the activity's UI thread, wires the buttons to
 * CallService, and drives ringing, busy tone, countdown timer and chronometer through the
 * activity. Until the loader finishes or state is restored from a bundle, state.userEmail is null,
 * so earlier refreshes show no name.
 */
package belrilor.ralvizo.com.belrilor.screens.activeCall;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;

import java.io.Serializable;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.call.CallService;
import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TRemoteUser;
import belrilor.ralvizo.com.belrilor.helpers.BitmapHelpers;

public class ActiveCallFragment extends BaseFragment<ActiveCallFragment.State,
        ActiveCallHandler, ActiveCallFragment.ReferencedViews> implements LoaderManager
        .LoaderCallbacks<Cursor> {

    /**
     * Milliseconds that CALL_DECLINED and CALL_FINISHED wait before finishing the activity,
     * leaving the final state on screen for 2 seconds.
     */
    public static final int TIME_DELAY_AFTER_CALL_ENDS = 2000;
    private static final int TIME_DELAY_AFTER_CALL_FINISHES = 3000;
    /**
     * The fragment itself acts as the loader callback; this reference is what modifyViews passes
     * to initLoader.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = this;
    private static final int CONTACT_LOADER_ID = 1;
    private LoaderManager loaderManager;
    /**
     * Starts as INITIALIZE, is updated only by refreshFragment, and is read back through
     * getCurrentCallType.
     */
    private CallType myCallType;
    /**
     * Latches to true on ESTABLISHED and is never cleared in this class. It stops later
     * OFFER/ACCEPT/ANSWER signals from resetting a running call back to the initializing layout.
     */
    private boolean wasCallEstablished;

    public ActiveCallFragment() {
        this.myCallType = CallType.INITIALIZE;
        wasCallEstablished = false;
    }

    @Override
    protected State initiateState() {
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    public void onPause() {
        // Ringing is stopped before the base class handles the pause, so the ringer does not keep
        // sounding once the screen is no longer in the foreground.
        handler.stopRinging();
        super.onPause();
    }

    /**
     * Keeps the displayed contact name and image string across fragment recreation through the
     * Bundle save and restore hooks.
     */
    public final class State implements BaseState {

        private final static String USER_EMAIL_BUNDLE_KEY = "USER_EMAIL_BUNDLE_KEY";
        private final static String USER_IMAGE_BUNDLE_KEY = "USER_IMAGE_BUNDLE_KEY";

        private String userEmail;
        private String userImage;

        @Override
        public void saveInstanceState(Bundle outState) {
            // Null values are not written. On restore, Bundle.getString returns null for an absent
            // key, so a null field comes back as null either way.
            if (userEmail != null) outState.putString(USER_EMAIL_BUNDLE_KEY, userEmail);
            if (userImage != null) outState.putString(USER_IMAGE_BUNDLE_KEY, userImage);
        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {

            // Both fields are overwritten unconditionally. A key that was never saved leaves the
            // field null, which the layouts then show as an empty name or keep the current image.
            userEmail = savedInstanceState.getString(USER_EMAIL_BUNDLE_KEY);
            userImage = savedInstanceState.getString(USER_IMAGE_BUNDLE_KEY);

        }
    }

    /**
     * Holds the views looked up from the fragment's root view. The CallType layouts write to these
     * fields directly, so referenceViews must have run before any modifyFragmentLayout call.
     */
    public final class ReferencedViews implements BaseReferencedViews {

        TextView callStateTextView;
        TextView contactNameTextView;
        ImageView contactImageImageView;
        ImageView startCallImageView;
        ImageView rejectCallImageView;
        Chronometer callDurationChronometer;

        @Override
        public void referenceViews(View fragmentRootView) {
            callStateTextView = (TextView) fragmentRootView.findViewById(R.id
                    .active_call_fragment__call_state_TV);
            contactNameTextView = (TextView) fragmentRootView.findViewById(R.id
                    .active_call_fragment__contact_name_TV);
            contactImageImageView = (ImageView) fragmentRootView.findViewById(R.id
                    .active_call_fragment__contact_image_IV);
            startCallImageView = (ImageView) fragmentRootView.findViewById(R.id
                    .active_call_fragment__start_call_IV);
            rejectCallImageView = (ImageView) fragmentRootView.findViewById(R.id
                    .active_call_fragment__start_chat_IV);
            callDurationChronometer = (Chronometer) fragmentRootView.findViewById(R.id.active_call_fragment__call_duration_CHR);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyViews(Context activityContext) {
            // Starts the contact query once the views exist. initLoader reuses an existing loader
            // with the same id and redelivers its last result instead of querying again.
            loaderManager = getLoaderManager();
            loaderManager.initLoader(CONTACT_LOADER_ID, null, loaderCallbacks);
        }

        @Override
        public void modifyFragments(Context activityContext) {

        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Only CONTACT_LOADER_ID is handled. Any other id, or a failure while building the query,
        // falls through to return null.
        if (id == CONTACT_LOADER_ID)
            try {
                // The remote id is passed as a selection argument, so it is converted to its
                // decimal string, for example 42 becomes "42". A null id from the handler fails
                // the unboxing. The catch then stops ringing and closes the activity.
                String[] where = {Integer.toString(handler.getRemoteUserRemoteId())};
                return new CursorLoader(getActivity(),
                        DatabaseContentProvider.CONTENT_URI__GET_REMOTE_USERS, TRemoteUser
                        .projection, "rusr_remote_id=?", where, null);
            } catch (Exception e) {
                handler.stopRinging();
                handler.finishActivity();
            }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor is read at its current position. Any exception, including a missing column
        // from getColumnIndexOrThrow or a failed cast, ends in handler.finishActivity.
        if (loader.getId() == CONTACT_LOADER_ID) {
            try {
                String userEmail = cursor.getString(cursor.getColumnIndexOrThrow("rusr_email"));
                String userNick = cursor.getString(cursor.getColumnIndexOrThrow("rusr_nick_name"));
                // The nick name is shown instead of the e-mail when present
                userEmail = (userNick != null) ? userNick : userEmail;
                // The image string goes straight into this render. state.userImage is not changed
                // here, so later refreshFragment calls keep using whatever value was restored.
                String userImage = cursor.getString(cursor.getColumnIndexOrThrow("rusr_image"));
                this.state.userEmail = userEmail;

                // The host activity must be an ActiveCallActivity; any other host throws
                // ClassCastException, which the catch below turns into finishing the activity.
                ActiveCallActivity activity = (ActiveCallActivity) this.activity;

                // The first render uses the handler's call type rather than myCallType. The empty
                // reason string keeps the CALL_DECLINED branch's reason.equals call from seeing
                // null.
                handler.getCallType().modifyFragmentLayout(referencedViews, this.state
                        .userEmail, userImage, activity, "");

            } catch (Exception e) {
                handler.finishActivity();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() == CONTACT_LOADER_ID) {
            // Only the name view is cleared when the loader's data goes away; the image and state
            // are left untouched.
            referencedViews.contactNameTextView.setText(null);
        }
    }

    /**
     * Each constant redraws the whole screen for one call phase. Its modifyFragmentLayout posts
     * the work through runOnUiThread, which runs at once when already on the UI thread, so callers
     * on background threads can invoke it directly.
     */
    public enum CallType implements Serializable {

        /**
         * Shows the incoming-call label with both buttons active: the start button accepts the
         * call, and the reject button declines it and closes the screen after 5 seconds.
         */
        INCOMING {
            @Override
            protected void modifyFragmentLayout(final ReferencedViews referencedViews,
                                                final String email, final String
                                                        userImage, final ActiveCallActivity
                                                        activeCallActivity, String reason) {

                activeCallActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final String callState = activeCallActivity.getResources().getString(R
                                .string.active_call__incoming_call);

                        referencedViews.callStateTextView.setText(callState);

                        referencedViews.startCallImageView.setOnClickListener(new View
                                .OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Accepting silences the ringer first. It then hands CallService
                                // the chat room id, remote user id, call id and the activity. The
                                // accept button is disabled afterwards, so a second tap cannot
                                // send another accept.
                                activeCallActivity.stopRinging();
                                CallService.get().acceptCall(activeCallActivity.getChatRoomRemoteId
                                        (), activeCallActivity.getRemoteUserRemoteId(),
                                        activeCallActivity.getCallId(),
                                        activeCallActivity);
                                referencedViews.startCallImageView.setEnabled(false);

                            }
                        });

                        referencedViews.rejectCallImageView.setOnClickListener(new View
                                .OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activeCallActivity.stopRinging();
                                CallService.get().declineCall(activeCallActivity
                                        .getChatRoomRemoteId(), activeCallActivity
                                        .getRemoteUserRemoteId(), activeCallActivity.getCallId());
                                // The reject button is disabled so repeated taps cannot send
                                // several declines. A Handler created here is bound to the UI
                                // thread's looper, which is where the delayed finish runs 5000 ms
                                // later.
                                referencedViews.rejectCallImageView.setEnabled(false);
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activeCallActivity.finish();
                                    }
                                }, 5000);

                            }
                        });

                        referencedViews.contactNameTextView.setText(email);

                        Bitmap contactImage = BitmapHelpers.getBitmap(userImage);

                        if (contactImage != null)
                            referencedViews.contactImageImageView.setImageBitmap(contactImage);

                        // INVISIBLE rather than GONE, so the chronometer keeps its space and the
                        // layout does not shift when it later becomes visible.
                        referencedViews.callDurationChronometer.setVisibility(View.INVISIBLE);

                    }
                });

            }
        },

        INITIALIZE {
            @Override
            protected void modifyFragmentLayout(final ReferencedViews referencedViews,
                                                final String email, final String
                                                        userImage, final ActiveCallActivity
                                                        activeCallActivity, String reason) {

                // Called on the caller's thread before the UI post. It cancels any countdown that
                // an earlier OUTGOING render started.
                activeCallActivity.cancelCountDownTimer();

                activeCallActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final String callState = activeCallActivity.getResources().getString(R
                                .string.active_call__initializing_call);

                        referencedViews.callStateTextView.setText(callState);

                        referencedViews.contactNameTextView.setText(email);

                        Bitmap contactImage = BitmapHelpers.getBitmap(userImage);

                        if (contactImage != null)
                            referencedViews.contactImageImageView.setImageBitmap(contactImage);

                        // There is nothing to accept while the call is being set up, so the start
                        // button is removed from the layout entirely.
                        referencedViews.startCallImageView.setVisibility(View.GONE);

                        referencedViews.rejectCallImageView.setOnClickListener(new View
                                .OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Hanging up while initializing ends the call through CallService,
                                // stops ringing, disables the button against repeat taps, and
                                // finishes after 5 seconds.
                                CallService.get().endCall();
                                activeCallActivity.stopRinging();
                                referencedViews.rejectCallImageView.setEnabled(false);
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activeCallActivity.finish();
                                    }
                                }, 5000);

                            }
                        });
                        referencedViews.callDurationChronometer.setVisibility(View.INVISIBLE);

                    }
                });

            }
        },

        /**
         * Shows the ringing label for a call this side placed. Hanging up works as in INITIALIZE.
         * Unlike the other constants, this one also starts the outgoing ring tone and the
         * countdown.
         */
        OUTGOING {
            @Override
            protected void modifyFragmentLayout(final ReferencedViews referencedViews,
                                                final String email, final String
                                                        userImage, final ActiveCallActivity
                                                        activeCallActivity,
                                                String reason) {

                activeCallActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final String callState = activeCallActivity.getResources().getString(R
                                .string.active_call__ringing);
                        referencedViews.callStateTextView.setText(callState);

                        referencedViews.contactNameTextView.setText(email);

                        Bitmap contactImage = BitmapHelpers.getBitmap(userImage);

                        if (contactImage != null)
                            referencedViews.contactImageImageView.setImageBitmap(contactImage);

                        referencedViews.startCallImageView.setVisibility(View.GONE);

                        referencedViews.rejectCallImageView.setOnClickListener(new View
                                .OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallService.get().endCall();
                                activeCallActivity.stopRinging();
                                referencedViews.rejectCallImageView.setEnabled(false);
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activeCallActivity.finish();
                                    }
                                }, 5000);

                            }
                        });
                        referencedViews.callDurationChronometer.setVisibility(View.INVISIBLE);

                        // The ring tone starts first. The countdown is then created and started in
                        // that order, since startCountDownTimer follows initializeCountDownTimer.
                        // INITIALIZE cancels this timer on its next render.
                        activeCallActivity.startRingingSignal();
                        activeCallActivity.initializeCountDownTimer();
                        activeCallActivity.startCountDownTimer();

                    }

                });

            }

        },

        /**
         * Shows the connected layout. It starts the duration clock and silences the ringing
         * signal; hanging up behaves as in the earlier states.
         */
        RUNNING_CALL {
            @Override
            protected void modifyFragmentLayout(final ReferencedViews referencedViews, final
            String email, final String userImage, final ActiveCallActivity activeCallActivity,
                                                String reason) {

                activeCallActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final String callState = activeCallActivity.getResources().getString(R
                                .string.active_call__calling);
                        referencedViews.callStateTextView.setText(callState);

                        referencedViews.contactNameTextView.setText(email);

                        Bitmap contactImage = BitmapHelpers.getBitmap(userImage);

                        if (contactImage != null)
                            referencedViews.contactImageImageView.setImageBitmap(contactImage);

                        referencedViews.startCallImageView.setVisibility(View.GONE);


                        referencedViews.rejectCallImageView.setOnClickListener(new View
                                .OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Here the button is disabled before endCall is sent, so a fast
                                // second tap cannot reach CallService again.
                                referencedViews.rejectCallImageView.setEnabled(false);

                                CallService.get().endCall();
                                activeCallActivity.stopRinging();
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activeCallActivity.finish();
                                    }
                                }, 5000);

                            }
                        });
                        referencedViews.callDurationChronometer.setVisibility(View.VISIBLE);
                        // The chronometer counts from the moment of this render, for example
                        // showing 00:00 and then 00:01 a second later. Each RUNNING_CALL render
                        // restarts the count from zero.
                        referencedViews.callDurationChronometer.setBase(SystemClock
                                .elapsedRealtime());
                        referencedViews.callDurationChronometer.start();

                        // Only the ringing signal is stopped here; the ringer itself is stopped by
                        // the hang-up handlers and onPause.
                        activeCallActivity.stopRingingSignal();

                    }
                });
            }

        },

        /**
         * Shows the contact-busy label, disables both buttons, plays the busy signal and finishes
         * the activity after TIME_DELAY_AFTER_CALL_ENDS.
         */
        CALL_DECLINED {
            @Override
            protected void modifyFragmentLayout(final ReferencedViews referencedViews, final
            String email, final String userImage, final ActiveCallActivity activeCallActivity,
                                                final String reason) {

                activeCallActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final String callState = activeCallActivity.getResources().getString(R
                                .string.active_call__contact_is_busy);

                        Context context = referencedViews.contactImageImageView.getContext();
                        // The bad-connection toast is shown only on the calling side (isCallForMe
                        // false) and only when reason matches the bad_connection resource string
                        // exactly. reason must be non-null, because equals is called on it.
                        if (!activeCallActivity.isCallForMe() && reason.equals(context
                                .getResources().getString(R.string.bad_connection)))
                            Toast.makeText(activeCallActivity, context.getString(R.string
                                            .reason_bad_connection),
                                    Toast.LENGTH_LONG).show();
                        referencedViews.callStateTextView.setText(callState);

                        referencedViews.contactNameTextView.setText(email);

                        Bitmap contactImage = BitmapHelpers.getBitmap(userImage);

                        if (contactImage != null)
                            referencedViews.contactImageImageView.setImageBitmap(contactImage);

                        // Both buttons are disabled so nothing can be sent while the screen waits
                        // 2 seconds to close.
                        referencedViews.startCallImageView.setEnabled(false);
                        referencedViews.rejectCallImageView.setEnabled(false);

                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activeCallActivity.finish();
                            }
                        }, TIME_DELAY_AFTER_CALL_ENDS);
                        // The chronometer is shown but stopped, so it freezes at whatever it last
                        // displayed, or at its initial text if it never ran.
                        referencedViews.callDurationChronometer.setVisibility(View.VISIBLE);
                        referencedViews.callDurationChronometer.stop();

                        // The ringer is stopped before the busy tone starts, so the two sounds do
                        // not overlap.
                        activeCallActivity.stopRinging();
                        activeCallActivity.startBusySignal();

                    }
                });

            }
        },

        /**
         * Shows the ending label, disables both buttons, stops ringing, freezes the duration
         * clock, and finishes the activity after TIME_DELAY_AFTER_CALL_ENDS.
         */
        CALL_FINISHED {
            @Override
            protected void modifyFragmentLayout(final ReferencedViews referencedViews, final
            String email, final String userImage, final ActiveCallActivity activeCallActivity,
                                                String reason) {

                activeCallActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final String callState =
                                activeCallActivity.getResources().getString(R.string
                                        .active_call__ending);

                        referencedViews.callStateTextView.setText(callState);

                        referencedViews.contactNameTextView.setText(email);

                        Bitmap contactImage = BitmapHelpers.getBitmap(userImage);

                        if (contactImage != null)
                            referencedViews.contactImageImageView.setImageBitmap(contactImage);

                        referencedViews.startCallImageView.setEnabled(false);
                        referencedViews.rejectCallImageView.setEnabled(false);

                        activeCallActivity.stopRinging();

                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activeCallActivity.finish();
                            }
                        }, TIME_DELAY_AFTER_CALL_ENDS);
                        referencedViews.callDurationChronometer.setVisibility(View.VISIBLE);
                        referencedViews.callDurationChronometer.stop();

                    }
                });

            }
        };

        /**
         * Each constant receives the views, display name, image string, host activity, and a
         * reason that only CALL_DECLINED reads.
         */
        protected abstract void modifyFragmentLayout(ReferencedViews referencedViews, String
                userEmail, String userImage, ActiveCallActivity activeCallActivity,
                String reason);
        public boolean isCounterStopped;
    }

    /**
     * Reports the phase last chosen by refreshFragment. After a DECLINE this is CALL_FINISHED, not
     * CALL_DECLINED.
     */
    public CallType getCurrentCallType() {
        return myCallType;
    }

    /**
     * Maps a call signal to a layout. OFFER, ACCEPT and ANSWER show INITIALIZE only before the
     * call is established; ESTABLISHED shows RUNNING_CALL; END shows CALL_FINISHED; DECLINE shows
     * CALL_DECLINED. Any other type changes nothing. For example, the sequence OFFER, ESTABLISHED,
     * ANSWER leaves the RUNNING_CALL layout in place.
     */
    public void refreshFragment(Call.Type type, String reason) {

        // The cast requires the host to be an ActiveCallActivity. Unlike onLoadFinished, nothing
        // here catches a failed cast.
        ActiveCallActivity activity = ((ActiveCallActivity) this.activity);
        if (type.equals(Call.Type.OFFER) || type.equals(Call.Type.ACCEPT) || type.equals(Call.Type
                .ANSWER)) {

            // Signalling messages only reset the layout before the call is established
            if (!wasCallEstablished) {

                this.myCallType = CallType.INITIALIZE;
                CallType.INITIALIZE.modifyFragmentLayout(referencedViews, this.state
                        .userEmail, this.state.userImage, activity, reason);
            }
        }

        else if (type.equals(Call.Type.ESTABLISHED)) {

            wasCallEstablished = true;
            this.myCallType = CallType.RUNNING_CALL;
            CallType.RUNNING_CALL.modifyFragmentLayout(referencedViews, this.state
                    .userEmail, this.state.userImage, activity, reason);
        } else if (type.equals(Call.Type.END)) {

            this.myCallType = CallType.CALL_FINISHED;
            CallType.CALL_FINISHED.modifyFragmentLayout(referencedViews, this
                    .state.userEmail, this.state.userImage, activity, reason);
        } else if (type.equals(Call.Type.DECLINE)) {

            // The recorded phase is CALL_FINISHED even though the declined layout is drawn, so
            // getCurrentCallType treats both endings alike.
            this.myCallType = CallType.CALL_FINISHED;
            CallType.CALL_DECLINED.modifyFragmentLayout(referencedViews, this
                    .state.userEmail, this.state.userImage, activity, reason);
        }

    }

    @Override
    protected int setFragmentLayout() {
        // Supplies the layout resource whose view ids referenceViews looks up.
        return R.layout.active_call__fragment_layout;
    }

}
