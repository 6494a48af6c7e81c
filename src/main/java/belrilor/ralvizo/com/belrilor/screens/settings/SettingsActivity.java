/*
 * Hosts the settings screen and carries out the actions its fragment delegates through
 * SettingsHandler: sending visibility changes and log-out requests through
 * SocketAndHTTPCommunicationManager, confirming sign-out, recreating itself and restarting the
 * app. A toolbar menu item marks a lost connection. It is shown in onCreate when the manager
 * reports no connection and on disconnect events, and hidden when a successful LoginResponse
 * arrives. Confirming sign-out emits a LogOutRequest and finishes with RESULT_OK and a boolean
 * extra, so the starting activity learns the outcome in its result callback. Server replies arrive
 * in the onEventMainThread methods, and only a failed profile change is reported to the user.
 */
package belrilor.ralvizo.com.belrilor.screens.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.SharedPreferencesHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.ChangeProfileRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.LogOutRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.ChangeProfileResponse;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;
import belrilor.ralvizo.com.belrilor.screens.splashScreen.SplashScreenActivity;

/**
 * Settings activity
 */

public class SettingsActivity extends SCActivity<SettingsActivity.State, SettingsActivity.Parameters, SettingsActivity.ReferencedViews> implements SettingsHandler, DialogInterface.OnClickListener {

    //region Variables

    public static String SIGN_OUT_USER_SETTINGS_ACTIVITY_RESULT = "SIGN_OUT_USER_SETTINGS_ACTIVITY_RESULT";

    //endregion

    //region Public methods

    /**
     * Static method that starts the SettingsActivity
     *
     * @param context           the context used to start the Activity
     * @param requestCodeResult the request code of the Activity
     */
    public static void startActivity(Context context, Integer requestCodeResult) {
        // The context is cast to Activity so that startActivityForResult can be used. Passing any
        // other kind of Context throws ClassCastException, and the caller gets its result under
        // requestCodeResult.
        Intent intent = new Intent(context, SettingsActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCodeResult);
    }

    //endregion

    //region activivty Override methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs after super.onCreate, because showConnectionErrorWarning reads
        // referencedViews.connectionErrorMenuItem. When the manager is already connected, the item
        // keeps whatever state the menu gave it.
        if (!SocketAndHTTPCommunicationManager.get().isConnected())
            showConnectionErrorWarning();
    }

    @Override
    protected Parameters initiateParameters() {
        return new Parameters();
    }

    @Override
    protected State initiateState(Parameters parameters) {
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected Integer setActivityLayout() {
        return R.layout.settings__activity_layout;
    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.settings__settings_title);
    }

    //endregion

    //region SCActivity Override methods

    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        // Only the connection-alert item has a case. Every other item falls through and the method
        // still returns true, so each click counts as consumed.
        switch (item.getItemId()) {
            case R.id.contacts_menu__connect_alert:
                String connectionAlertTitle = getResources().getString(R.string.common__connection_error_message_header);
                AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(SettingsActivity.this, getResources().getString(R.string.common__connection_error_message_text), connectionAlertTitle, getResources().getString(R.string.common__connection_error_message_reconnect));

                DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, SettingsActivity.this);
                alertDialog.show();
                // The dialog only informs the user. The reconnect attempt starts right away,
                // whichever button is pressed, and the warning item is hidden later, when a
                // successful LoginResponse arrives.
                SocketAndHTTPCommunicationManager.get().connect();
                super.enableMenuItems();
                break;
        }
        return true;
    }

    @Override
    protected Integer setMenuLayout() {
        return R.menu.common__network_status_menu;
    }

    @Override
    protected void setDrawer(DrawerLayout drawerLayout) {
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected Integer setAddButtonContentDrawable() {
        return null;
    }

    @Override
    protected Integer setAddButtonContentDescription() {
        return null;
    }

    @Override
    protected ColorStateList setAddButtonBackground() {
        return null;
    }

    @Override
    protected void onApplicationMinimize() {

    }

    @Override
    protected void onApplicationMaximize() {
        // Coming back to the foreground sends the user to LoginActivity with request code 1
        // instead of resuming settings directly.
        LoginActivity.startActivity(this, 1);
    }

    @Override
    protected boolean enableAddButton() {
        return false;
    }

    //endregion

    //region private methods

    private void showConnectionErrorWarning() {
        // Enabling and showing go together so the alert is both visible and clickable;
        // hideConnectionErrorWarning reverses both.
        referencedViews.connectionErrorMenuItem.setEnabled(true);
        referencedViews.connectionErrorMenuItem.setVisible(true);
    }

    private void hideConnectionErrorWarning() {
        referencedViews.connectionErrorMenuItem.setEnabled(false);
        referencedViews.connectionErrorMenuItem.setVisible(false);
    }

    //endregion

    //region SettingsHandler implemented methods

    @Override
    public void sendChangeProfileRequest(Boolean isLocalUserVisible) {
        // The session token is read from default shared preferences and falls back to an empty
        // string when none is stored. The request is sent even then.
        String token = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext()).getString(SharedPreferencesHelper.TOKEN, "");
        ChangeProfileRequest changeProfileRequest = new ChangeProfileRequest(isLocalUserVisible, token);
        SocketObject request = new SocketObject<>(changeProfileRequest);
        // The request is wrapped in a SocketObject and sent under the request's own method name.
        // BaseAck is tagged with CHANGE_PROFILE_REQUEST, and the server's answer is handled in
        // onEventMainThread(ChangeProfileResponse).
        SocketAndHTTPCommunicationManager.get().emit(request, changeProfileRequest.getMethod(), new BaseAck(ApiMethod.CHANGE_PROFILE_REQUEST));
    }

    @Override
    public void signOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String message_header = getResources().getString(R.string.settings__sign_out_question_header);
        String message = getResources().getString(R.string.settings__sign_out_question_text);
        String yes = getResources().getString(R.string._yes);
        String no = getResources().getString(R.string._no);

        // Both buttons share this activity as listener, and onClick acts only on BUTTON_POSITIVE.
        // Choosing "no" just dismisses the dialog and leaves the user signed in.
        AlertDialog alertDialog = builder.setTitle(message_header).setMessage(message)
                .setPositiveButton(yes, this)
                .setNegativeButton(no, this)
                .create();
        DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);
        alertDialog.show();
    }

    @Override
    public void recreateActivity() {
        final Intent intent = getIntent();
        // The activity relaunches itself with its own intent. The no-animation flag plus
        // overridePendingTransition(0, 0) after both finish and startActivity hide the exit and
        // entry animations, so the screen appears to refresh in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void restartApplication() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity. The splash screen then starts the app afresh, which lets a new theme apply
        // everywhere.
        this.finishAffinity();
        SplashScreenActivity.startActivity(this);
    }

    //endregion

    //region DialogInterface.OnClickListener implemented methods

    @Override
    public void onClick(DialogInterface dialogInterface, int action) {
        switch (action) {
            case DialogInterface.BUTTON_POSITIVE:
                // The result intent carries SIGN_OUT_USER_SETTINGS_ACTIVITY_RESULT = true. The
                // caller that used startActivity reads it together with RESULT_OK.
                final Intent data = new Intent();

                LogOutRequest logOutRequest = new LogOutRequest();
                SocketObject<LogOutRequest> socketObject = new SocketObject<>(logOutRequest);
                // The LogOutRequest is emitted before the activity finishes. The result is set
                // without waiting for the server's acknowledgement.
                SocketAndHTTPCommunicationManager.get().emit(socketObject, logOutRequest.getMethod(), new BaseAck(ApiMethod.LOGOUT_REQUEST));

                data.putExtra(SIGN_OUT_USER_SETTINGS_ACTIVITY_RESULT, true);
                this.setResult(Activity.RESULT_OK, data);
                this.finish();
                break;
        }
    }

    //endregion

    //region Events

    //region Receiving Events

    public void onEventMainThread(ChangeProfileResponse changeProfileResponse) {
        // A successful change needs no feedback, since the checkbox already shows the new value.
        // Only a failure shows an error dialog.
        if (!changeProfileResponse.wasRequestSuccessFull()) {
            String changeProfileErrorMessageHeader = getResources().getString(R.string.settings__change_profile_message_header);
            AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(SettingsActivity.this, getResources().getString(R.string.settings__change_profile_message_text), changeProfileErrorMessageHeader);
            DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, SettingsActivity.this);
            alertDialog.show();
        }
    }

    public void onEventMainThread(LoginResponse loginResponse) {
        // Only a successful login means the connection is back, so a failed one leaves the warning
        // shown.
        if (loginResponse.wasRequestSuccessFull()) {
            hideConnectionErrorWarning();
        }
    }

    /**
     * Any disconnect shows the warning again, so the user can trigger a reconnect from the menu
     * item.
     */
    public void onEventMainThread(DisconnectSocketObject disconnectEvent) {
        showConnectionErrorWarning();
    }

    //endregion

    //endregion

    //region Parameters

    public final class Parameters implements BaseParameters {

        /**
         * The activity takes no launch parameters, so there is nothing to load from the bundle.
         */
        @Override
        public void load(Bundle bundle) {

        }
    }

    //endregion

    //region State

    public final class State implements BaseState {

        /**
         * The screen keeps no per-instance state. Saving and restoring do nothing because the
         * settings live in preferences and on the server.
         */
        @Override
        public void saveInstanceState(Bundle outState) {
        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {
        }
    }

    //endregion

    //region ReferencedViews

    public final class ReferencedViews implements BaseReferencedViews {

        /**
         * The network-status menu item, toggled by showConnectionErrorWarning and
         * hideConnectionErrorWarning.
         */
        private MenuItem connectionErrorMenuItem;

        @Override
        public void referenceViews(View rootView) {
            // The item is looked up in the toolbar's menu, which is inflated from setMenuLayout,
            // rather than in the content view.
            connectionErrorMenuItem = toolbar.getMenu().findItem(R.id.contacts_menu__connect_alert);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyViews(Context context) {

        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    //endregion
}
