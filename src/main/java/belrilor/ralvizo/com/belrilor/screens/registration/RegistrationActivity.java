/*
 * Hosts the registration screen and carries a registration request to the server. The form
 * supplies credentials through RegistrationHandler; sendRegistrationRequest stores them in State
 * and then either emits a RegistrationRequest at once over SocketAndHTTPCommunicationManager or
 * asks the manager to connect, leaving the stored values for the ConnectSocketObject handler to
 * send. The RegistrationResponse handler clears State and shows a success or failure dialog. State
 * writes itself to a Bundle and reads itself back, so stored credentials can outlast recreation of
 * the activity. Apart from the layout and fresh State, Parameters and ReferencedViews objects, the
 * screen gives its base class no title, toolbar, drawer, menu or add button values.
 */
package belrilor.ralvizo.com.belrilor.screens.registration;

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
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.RegistrationRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.RegistrationResponse;

public class RegistrationActivity extends SCActivity<RegistrationActivity.State, RegistrationActivity.Parameters, RegistrationActivity.ReferencedViews> implements RegistrationHandler {

    /*

    INTENT/BUNDLE KEYS

     */

    public static final String REGISTRATION_REGISTRATION_RESPONSE_BUNDLE_KEY = "REGISTRATION_REGISTRATION_RESPONSE_BUNDLE_KEY";
    public static final String REGISTRATION_LOGIN_RESPONSE_BUNDLE_KEY = "REGISTRATION_LOGIN_RESPONSE_BUNDLE_KEY";

    /*

    STATIC METHODS

     */

    public static void startActivity(Context context){
        // Launches with a bare Intent and no extras, which matches Parameters.load reading
        // nothing.
        Intent intent = new Intent(context, RegistrationActivity.class);

        context.startActivity(intent);
    }

    /*

    LIFE CYCLE METHODS

     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*

    INITIALIZATION

     */

    @Override
    protected boolean enableAddButton() {
        // Returns false; the hooks below return null or do nothing, so this screen supplies
        // SCActivity with no title, drawer, toolbar, menu or add button settings.
        return false;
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
    protected Integer setToolbarId() {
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
    protected void setDrawer(DrawerLayout drawerLayout) {

    }

    @Override
    protected Parameters initiateParameters() {
        return new Parameters();
    }

    @Override
    protected State initiateState(Parameters parameters) {
        // The parameters argument is ignored and the new State starts with both credentials null,
        // so connect events send nothing until a send is attempted or restoreInstanceState refills
        // the fields.
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected Integer setActivityLayout() {
        return R.layout.registration__activity_layout;
    }

    @Override
    protected Integer setMenuLayout() {
        return null;
    }

    /*

    CLASS METHODS

     */

    /**
     * Method responsible for sending registration request to server.
     */
    @Override
    public void sendRegistrationRequest(String email, String password) {
        // When ConnectionHelper.isConnected reports false, nothing is stored or emitted; the else
        // branch only shows an error dialog.
        if(ConnectionHelper.isConnected(this)) {
            // Stored before the socket check so that, when the socket is not yet connected, the
            // ConnectSocketObject handler can later send these same values; they stay until a
            // RegistrationResponse clears them.
            state.registrationEmail = email;
            state.registrationPassword = password;

            SocketAndHTTPCommunicationManager manager = SocketAndHTTPCommunicationManager.get();

            // When the socket is down no request goes out on this call; connect() is called
            // instead and the credentials wait in State.
            if (manager.isConnected()) {
                // Built from state, which at this point holds the arguments just stored, so it
                // matches what the connect handler would build.
                RegistrationRequest request = new RegistrationRequest(state.registrationEmail, state.registrationPassword);
                SocketObject<RegistrationRequest> requestSocketObject = new SocketObject<>(request);

                // when there is an email / password, the request is emitted once, with the registration acknowledgement
                if (state.registrationEmail != null || state.registrationPassword != null)
                    manager.emit(requestSocketObject, request.getMethod(), new BaseAck(ApiMethod.REGISTER));
            } else
                manager.connect();
        }else{
            // The title and text reuse the login screen's connection error strings.
            String title = getResources().getString(R.string.login__connection_error_message_header);
            AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(this, getResources().getString(R.string.login__connection_error_message_text), title);
            DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);
            alertDialog.show();
        }
    }

    /**
     * Shows the exception's message as the body under a fixed title, then calls onActionDone on
     * the given helper, so neither argument may be null; the fragment passes each validation
     * exception here along with its submit helper.
     */
    @Override
    public void showErrorDialog(Exception ex, final OnClickHelper onSubmitClickHelper) {
        final AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(this, ex.getMessage(), getResources().getString(R.string.registration__incorrect_registration_data));
        DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);
        alertDialog.show();
        onSubmitClickHelper.onActionDone();
    }

    /*

    EVENT BUS METHODS

     */

    public void onEventMainThread(ConnectSocketObject info) {
        // Runs on the main thread for every ConnectSocketObject event received while subscribed,
        // not only after a failed send. It builds the request from whatever state holds; with
        // nothing stored, both fields are null and nothing is emitted.
        RegistrationRequest request = new RegistrationRequest(state.registrationEmail, state.registrationPassword);
        SocketObject<RegistrationRequest> requestSocketObject = new SocketObject<>(request);

        // Same manager accessor as the send path, so both paths emit through one shared manager.
        SocketAndHTTPCommunicationManager manager = SocketAndHTTPCommunicationManager.get();

        // when there is an email / password, the request is emitted once, with the registration acknowledgement
        if(state.registrationEmail!=null || state.registrationPassword!=null)
            manager.emit(requestSocketObject, request.getMethod(), new BaseAck(ApiMethod.REGISTER));
    }

    public void onEventMainThread(RegistrationResponse response){
        // Success uses the dialog variant for closing the activity. Failure uses a simple dialog,
        // so the user stays on the form. Answered, the request is not sent again on a reconnect.
        state.registrationEmail = null;
        state.registrationPassword = null;
        // Only wasRequestSuccessFull picks the branch; no other data from the response is shown,
        // and both dialogs use fixed strings.
        if(response.wasRequestSuccessFull()){
            String title = getResources().getString(R.string.registration__registration_successful_message_header);
            AlertDialog alertDialog = DialogHelper.createSimpleAlertDialogForClosingActivity(this, getResources().getString(R.string.registration__registration_successful_message_text), title);
            DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);
            alertDialog.show();
        }else{
            String title = getResources().getString(R.string.registration__login_error_message_header);
            AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(this, getResources().getString(R.string.registration__login_error_message_text), title);
            DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);
            alertDialog.show();
        }

    }

    /*

    OVERRIDEN METHODS

     */

    @Override
    protected void onApplicationMaximize() {

    }

    @Override
    protected void onApplicationMinimize() {

    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        return false;
    }

    /*

    INNER CLASSES

     */

    public final class State implements BaseState {
        /*

        BUNDLE KEYS

         */

        private static final String REGISTRATION_EMAIL_BUNDLE_KEY = "REGISTRATION_EMAIL_BUNDLE_KEY";
        private static final String REGISTRATION_PASSWORD_BUNDLE_KEY = "REGISTRATION_PASSWORD_BUNDLE_KEY";

        /*

        CLASS VARIABLES

         */

        private String registrationEmail;
        private String registrationPassword;

        /*

        SUPER METHODS

         */

        @Override
        public void saveInstanceState(Bundle bundle) {
            // Either value may be null here; putString stores the null, and getString on restore
            // gives null back, which keeps the connect handler from emitting.
            bundle.putString(REGISTRATION_EMAIL_BUNDLE_KEY, registrationEmail);
            bundle.putString(REGISTRATION_PASSWORD_BUNDLE_KEY, registrationPassword);
        }

        @Override
        public void restoreInstanceState(Bundle bundle) {
            registrationEmail = bundle.getString(REGISTRATION_EMAIL_BUNDLE_KEY);
            registrationPassword = bundle.getString(REGISTRATION_PASSWORD_BUNDLE_KEY);
        }
    }

    public final class Parameters implements BaseParameters {
        /**
         * Reads nothing, so any values in parametersSrc are ignored.
         */
        @Override
        public void load(Bundle parametersSrc) {

        }
    }

    /**
     * Holds no views and does no setup in any of its hooks.
     */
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
