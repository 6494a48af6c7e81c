/*
 * Hosts the forgotten-password screen and sends the password-recovery request over the shared
 * socket connection. sendNewPasswordRequest, called by the fragment, stores the email in State and
 * then either emits the request at once or opens the connection first. In the second case the
 * ConnectSocketObject handler emits it once the connection is reported. The
 * ForgottenPasswordResponse handler clears the stored email and shows a success or error dialog.
 * While the stored email is non-null, every connect event sends it again, and it survives
 * recreation through the Bundle.
 */
package belrilor.ralvizo.com.belrilor.screens.forgottenPassword;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.ConnectionHelper;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;
import com.ralvizo.shared.socketCommunicationObjects.ConnectSocketObject;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.ForgottenPasswordRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.ForgottenPasswordResponse;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;

public class ForgottenPasswordActivity extends SCActivity<ForgottenPasswordActivity.State, ForgottenPasswordActivity.Parameters, ForgottenPasswordActivity.ReferencedViews> implements ForgottenPasswordHandler {

    public ForgottenPasswordActivity() {
    }

    /**
     * Starts the screen with no extras; Parameters reads nothing.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ForgottenPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts LoginActivity whenever the base class calls this hook, passing 1 through unchanged.
     */
    @Override
    protected void onApplicationMaximize() {
        LoginActivity.startActivity(this, 1);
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

    /**
     * Turns the add button off. The add-button background, drawable and description hooks below
     * all return null.
     */
    @Override
    protected boolean enableAddButton() {
        return false;
    }

    @Override
    protected void onApplicationMinimize() {

    }

    @Override
    protected String setActivityTitle() {
        return null;
    }

    @Override
    protected Integer setToolbarId() {
        return null;
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawerLayout) {

    }

    @Override
    protected Integer setActivityLayout() {
        return R.layout.forgotten_password__activity_layout;
    }

    @Override
    protected ColorStateList setAddButtonBackground() {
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
    protected Integer setMenuLayout() {
        return null;
    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        return false;
    }

    /**
     * Without a network connection, only a connection error dialog is shown and no email is
     * stored. With a connection, the email is stored first so the connect handler can read it if
     * the socket still has to be opened.
     */
    @Override
    public void sendNewPasswordRequest(final String email) {
        if (ConnectionHelper.isConnected(this)){
            state.userEmail = email;
            SocketAndHTTPCommunicationManager socketManager = SocketAndHTTPCommunicationManager.get();
            if (!socketManager.isConnected()) {
                // Nothing is sent here; the request follows in
                // onEventMainThread(ConnectSocketObject) once the connection is reported.
                socketManager.connect();
            } else {
                ForgottenPasswordRequest forgottenPasswordRequest = new ForgottenPasswordRequest(state.userEmail);
                SocketObject<ForgottenPasswordRequest> requestObject = new SocketObject<>(forgottenPasswordRequest);
                if (state.userEmail != null) {
                    socketManager.emit(requestObject, forgottenPasswordRequest.getMethod(), new BaseAck(ApiMethod.RECOVER_PASSWORD));
                }
            }
        } else {
            String title = getResources().getString(R.string.login__connection_error_message_header);
            AlertDialog connectionErrorDialog = DialogHelper.createSimpleAlertDialog(this,getResources().getString(R.string.login__connection_error_message_text),title);
            DialogMC.changeButtonsColors(connectionErrorDialog, R.color.colorPrimary, this);
            connectionErrorDialog.show();
        }
    }

    /**
     * Shows the validation message as dialog text under the registration error title, then calls
     * onActionDone on the given click helper.
     */
    @Override
    public void showErrorDialog(Exception e, final OnClickHelper onClickHelper) {
        AlertDialog registrationErrorDialog = DialogHelper.createSimpleAlertDialog(this, e.getMessage(),getResources().getString(R.string.registration__incorrect_registration_data));
        DialogMC.changeButtonsColors(registrationErrorDialog, R.color.colorPrimary, this);
        registrationErrorDialog.show();
        onClickHelper.onActionDone();
    }


    // EVENT MAIN THREAD METHODS
    public void onEventMainThread(ConnectSocketObject connectSocketObject) {
        // Runs on every connect event and sends the request only while an email is stored. After a
        // response has cleared it, later reconnects send nothing.
        ForgottenPasswordRequest forgottenPasswordRequest = new ForgottenPasswordRequest(state.userEmail);
        SocketObject<ForgottenPasswordRequest> requestObject = new SocketObject<>(forgottenPasswordRequest);
        SocketAndHTTPCommunicationManager socketManager = SocketAndHTTPCommunicationManager.get();
        if (state.userEmail != null) {
            socketManager.emit(requestObject, forgottenPasswordRequest.getMethod(), new BaseAck(ApiMethod.RECOVER_PASSWORD));
        }
    }

    public void onEventMainThread(ForgottenPasswordResponse forgottenPasswordResponse) {
        // Success uses the dialog variant meant for closing the activity. Failure uses the plain
        // dialog, so the screen stays open for another attempt. Answered, the request is not sent
        // again on a reconnect.
        state.userEmail = null;
        // Only wasRequestSuccessFull picks the dialog; the texts come from resources, not from the
        // response.
        if (forgottenPasswordResponse.wasRequestSuccessFull()){
            String title = getResources().getString(R.string.forgotten_password__change_password_success_message_header);
            AlertDialog changePasswordSuccessDialog = DialogHelper.createSimpleAlertDialogForClosingActivity(this,getResources().getString(R.string.forgotten_password__change_password_success_message_text),title);
            DialogMC.changeButtonsColors(changePasswordSuccessDialog, R.color.colorPrimary, this);
            changePasswordSuccessDialog.show();
        } else {
            String title = getResources().getString(R.string.forgotten_password__change_password_error_message_header);
            AlertDialog changePasswordErrorDialog = DialogHelper.createSimpleAlertDialog(this,getResources().getString(R.string.forgotten_password__change_password_error_message_text),title);
            DialogMC.changeButtonsColors(changePasswordErrorDialog, R.color.colorPrimary, this);
            changePasswordErrorDialog.show();
        }
    }


    /**
     * Holds the email of a request that has not been answered yet. A null email is not written, so
     * getString returns null on restore and no request is resent.
     */
    public final class State implements BaseState {

        private static final String USER_EMAIL_BUNDLE_KEY = "USER_EMAIL_BUNDLE_KEY";

        private String userEmail;

        @Override
        public void saveInstanceState(Bundle out) {
            if (userEmail != null) {
                out.putString(USER_EMAIL_BUNDLE_KEY, userEmail);
            }
        }

        @Override
        public void restoreInstanceState(Bundle in) {
            userEmail = in.getString(USER_EMAIL_BUNDLE_KEY);
        }
    }


    /**
     * This screen takes no launch parameters.
     */
    public final class Parameters implements BaseParameters {

        @Override
        public void load(Bundle bundle) {

        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        @Override
        public void referenceViews(View view) {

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

}
