/*
 * Runs the login screen and first decides whether a login is needed at all. When both local
 * database files exist and a user with a password and PIN is stored, modifyFragments skips the
 * form, opens PIN entry or the contact list, and finishes. Otherwise the login fragment calls
 * sendLoginRequest, which keeps the credentials in State and either emits a login request over an
 * already connected socket or connects first and sends the request from the ConnectSocketObject
 * event. A successful LoginResponse stores the user and opens PIN creation; a failed one clears
 * the credentials and shows an error dialog. Parameters read the start mode and file path from the
 * intent, and State copies them and saves them with the credentials across orientation changes.
 */
package belrilor.ralvizo.com.belrilor.screens.login;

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
import com.ralvizo.shared.helpers.SharedPreferencesHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;
import com.ralvizo.shared.socketCommunicationObjects.ConnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.LoginRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseProcedures;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.forgottenPassword.ForgottenPasswordActivity;
import belrilor.ralvizo.com.belrilor.screens.pin.pinCreation.PinCreationActivity;
import belrilor.ralvizo.com.belrilor.screens.pin.pinEnter.PinEnterActivity;
import belrilor.ralvizo.com.belrilor.screens.registration.RegistrationActivity;

public class LoginActivity extends SCActivity<LoginActivity.State, LoginActivity.Parameters, LoginActivity.ReferencedViews> implements LoginHandler {




    /**
     * This method must be implemented manually. It will be used to start this activity.
     * If you have no parameters to pass don't changed this - add parameters or remove/hide
     * this method
     *
     * @param context
     */

    public static void startActivity(Context context) {
        // Without extras, Parameters read mode 0 and a null file path. With mode 0,
        // modifyFragments opens the contact list when a user is already stored and the PIN screen
        // is off.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(String fileName,Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Only the file path is passed, so mode then reads as 0.
        intent.putExtra(Parameters.FILE_PATH__EXTRAS_KEY, fileName);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, int mode) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Only the mode is passed, so the file path then reads as null.
        intent.putExtra(Parameters.STARTUP_MODE_EXTRAS_KEY, mode);
        context.startActivity(intent);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * ******************************************************************************************
     * *************************  ACTIVITY/TOOLBAR SPECIFIC DATA  ************************************
     * ******************************************************************************************
     */

    @Override
    protected Integer setToolbarId() {
        return null;
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected Integer setMenuLayout() {
        return null;
    }

    @Override
    protected String setActivityTitle() {
        return null;
    }

    @Override
    protected boolean isBackPressEnabled() {
        return true;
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
    protected boolean enableAddButton() {
        return false;
    }

    @Override
    protected void setDrawer(DrawerLayout drawerLayout) {

    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem menuItem) {
        return false;
    }

    @Override
    protected void onApplicationMinimize() {

    }

    @Override
    protected void onApplicationMaximize() {

    }

    /**
     * ******************************************************************************************
     * *************************  ACTIVITY SPECIFIC OBJECTS  **************************************
     * ******************************************************************************************
     */

    /**
     * This class is used to hold activity initiating parameters. If there is no parameters to take
     * or there is references to fragment and without any other parameters---> change this class to
     * protected final class. In the first case parameters can be send to activity using intent with
     * "extras" and in second case you can simply take all fragments by its type
     */
    public final class Parameters implements BaseParameters {

        /**
         * These are the parameters needed to obtain/restore state when application
         * opens to a chat screen from the external application / start screen
         */
        private static final String FILE_PATH__EXTRAS_KEY = "FILE_PATH__EXTRAS_KEY";
        private static final String STARTUP_MODE_EXTRAS_KEY = "STARTUP_MODE_EXTRAS_KEY";

        /**
         * Path to file taken from external applications
         */
        private String filePath;
        /**
         * Stays 0 unless the intent carries a mode extra.
         */
        int mode =0;


        @Override
        public void load(Bundle bundle) {

            // getInt returns 0 and getString returns null when an extra is missing, so each
            // startActivity variant leaves the other value at its default.
            mode = bundle.getInt(Parameters.STARTUP_MODE_EXTRAS_KEY);
            filePath = bundle.getString(Parameters.FILE_PATH__EXTRAS_KEY);
        }

    }

    /**
     * This is a state field. This fields will be saved
     * to the bundle on orientation change
     */
    public final class State implements BaseState {

        /**
         * Bundle keys related to the state fields.
         */
        private static final String CHAT_ROOM_TO_OPEN__BUNDLE_KEY = "CHAT_ROOM_TO_OPEN__BUNDLE_KEY";
        private static final String APPLICATION_OPEN_MODE__BUNDLE_KEY = "APPLICATION_OPEN_MODE__BUNDLE_KEY";
        public static final String STARTUP_MODE_BUNDLE_KEY = "STARTUP_MODE_BUNDLE_KEY";
        public static final String USER_NAME_FROM_USER_BUNDLE_KEY = "USER_NAME_FROM_USER_BUNDLE_KEY";
        public static final String PASSWORD_FROM_USER_BUNDLE_KEY = "PASSWORD_FROM_USER_BUNDLE_KEY";
        public static final String FILE_NAME__BUNDLE_KEY = "FILE_NAME__BUNDLE_KEY";


        /**
         * This is a mode how user started app. Its a external
         * application or launcher.
         */
        int mode =0;




        /**
         * These are values taken from users login fragment
         */
        private String nameFromUser;
        private String passwordFromUser;
        private String fileName;


        /**
         * Seeds the state from the intent; restoreInstanceState overwrites both values whenever it
         * runs.
         */
        public State(Parameters parameters) {
            this.mode = parameters.mode;
            this.fileName = parameters.filePath;
        }

        @Override
        public void saveInstanceState(Bundle bundle) {

            // The mode is always written, while the strings are written only when set;
            // restoreInstanceState reads any missing ones back as null.
            bundle.putInt(STARTUP_MODE_BUNDLE_KEY, mode);

            if(fileName!= null){
                bundle.putString(FILE_NAME__BUNDLE_KEY, fileName);
            }
            if(nameFromUser != null) {
                  bundle.putString(USER_NAME_FROM_USER_BUNDLE_KEY, nameFromUser);
            }

            if(passwordFromUser != null) {
                bundle.putString(PASSWORD_FROM_USER_BUNDLE_KEY, passwordFromUser);
            }
        }

        @Override
        public void restoreInstanceState(Bundle bundle) {
            mode = bundle.getInt(STARTUP_MODE_BUNDLE_KEY);
            nameFromUser = bundle.getString(USER_NAME_FROM_USER_BUNDLE_KEY);
            passwordFromUser = bundle.getString(PASSWORD_FROM_USER_BUNDLE_KEY);
            fileName = bundle.getString(FILE_NAME__BUNDLE_KEY);
        }

    }

    /**
     * This is a references for views/fragments that are used by activity. Every activity has to has
     * this class implemented if they want to use views/fragments. Caution - views and fragments
     * defined in this class don't need additional addditional declaration in other places.
     */
    public final class ReferencedViews implements BaseReferencedViews {

        private LoginFragment loginFragment;

        @Override
        public void referenceViews(View currentView) {


        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

            // The fragment is looked up by id in the activity layout.
            this.loginFragment = (LoginFragment) fragmentManager.findFragmentById(R.id.login_fragment);
        }

        @Override
        public void modifyViews(Context context) {

        }

        @Override
        public void modifyFragments(Context context) {

            // Runs the path that skips the login form. For example, with both database files
            // present and a stored user, turning the PIN preference on sends the user to PIN entry
            // with whatever mode was given. With the preference off, mode 0 opens the contact list
            // and any other mode opens nothing. finish() runs in each of these cases, so this
            // screen is not left on the back stack.
            if(userIsLoggedInDatabase()){

                if(SharedPreferencesHelper.showPinScreen(LoginActivity.this)){

                    // The pin screen receives the local user code as a string, and the mode this
                    // screen was started with.
                    String localUserCode = String.valueOf(QLocalUser.getLocalUser().getLocalUserCode());

                    PinEnterActivity.startActivity(
                            LoginActivity.this,
                            state.fileName,
                            localUserCode,
                            state.mode);
                }
                else if (state.mode == 0) {
                    ContactListActivity.startActivity(LoginActivity.this, state.fileName, false);
                }

                finish();
            }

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
        return R.layout.login__activity_layout;
    }

    @Override
    public void sendLoginRequest(String userNameFromUser, String passwordFromUser) {

        // Checks device connectivity first. With no network, only a dialog is shown and the
        // credentials are not stored.
        if(ConnectionHelper.isConnected(this)) {

            // Stored before anything is sent, so onEventMainThread(ConnectSocketObject) can send
            // them once a connection is made.
            this.state.passwordFromUser = passwordFromUser;
            this.state.nameFromUser = userNameFromUser;


            SocketAndHTTPCommunicationManager socketAndHTTPCommunicationManager = SocketAndHTTPCommunicationManager.get();

            // When the socket is already connected the request is sent now. Otherwise connect() is
            // called and the request goes out from the ConnectSocketObject event.
            if (socketAndHTTPCommunicationManager.isConnected()) {

                String userName = state.nameFromUser;
                String password = state.passwordFromUser;

                LoginRequest login = new LoginRequest(userName, password);
                SocketObject<LoginRequest> loginSocketObject = new SocketObject<>(login);



                // The request is skipped only when both name and password are null; if only one is
                // null, it is still sent.
                if (!(userName == null && password == null))
                    socketAndHTTPCommunicationManager.emit(loginSocketObject, login.getMethod(), new BaseAck(ApiMethod.LOGIN, false));

            } else {
                socketAndHTTPCommunicationManager.connect();
            }

        }

        else {

            // Shown when the device has no network connection.
            String title = getResources().getString(R.string.login__connection_error_message_header);
            AlertDialog alert = DialogHelper.createSimpleAlertDialog(LoginActivity.this, getResources().getString(R.string.login__connection_error_message_text), title);
            DialogMC.changeButtonsColors(alert, R.color.colorPrimary, LoginActivity.this);
            alert.show();
        }
    }

    @Override
    public void startForgottenPasswordActivity() {
        ForgottenPasswordActivity.startActivity(this);
    }

    @Override
    public void startRegistrationActivity() {

        RegistrationActivity.startActivity(this);
    }

    @Override
    public void showErrorDialog(Exception e, final OnClickHelper onClickHelperForDialogOnClickAction) {

        // The title is the registration error string and the message is the exception's own
        // message.
        String title = getResources().getString(R.string.registration__incorrect_registration_data);
        AlertDialog alert = DialogHelper.createSimpleAlertDialog(LoginActivity.this, e.getMessage(), title);
        DialogMC.changeButtonsColors(alert, R.color.colorPrimary, LoginActivity.this);
        alert.show();

        // Called right after show(), not when the dialog is dismissed.
        onClickHelperForDialogOnClickAction.onActionDone();
    }

    private void startPinCreationActivity(LoginResponse response, String password) {

        // The user is stored with the typed password before PIN creation opens for the response's
        // email, and finish() keeps this screen from staying behind it.
        DatabaseProcedures.addLoggedUserToDatabase(response, password);
        PinCreationActivity.startActivity(LoginActivity.this, response.getUserEmail());
        finish();
    }

    private boolean userIsLoggedInDatabase(){

        // All three must hold: both database files in internal storage and a local user with a
        // password and PIN. The user query runs even when the files are missing, because each
        // value is computed before the &&.
        boolean chatDatabaseExists = FileSystemHelper.fileExistsInInternalApplicationFolder("chat.db", this);
        boolean databaseExists = FileSystemHelper.fileExistsInInternalApplicationFolder("database.db", this);
        boolean userIsLoggedIn = QLocalUser.existAtLeastOneUserWithPasswordAndPin();

        return chatDatabaseExists && databaseExists && userIsLoggedIn;
    }

    public void onEventMainThread(ConnectSocketObject connection) {

            // Fires when the socket connects and sends the login built from the credentials kept
            // in State, using the same null check as sendLoginRequest.
            String userName = state.nameFromUser;
            String password = state.passwordFromUser;

            LoginRequest login = new LoginRequest(userName, password);
            SocketObject<LoginRequest> loginSocketObject = new SocketObject<>(login);

            SocketAndHTTPCommunicationManager socketAndHTTPCommunicationManager = SocketAndHTTPCommunicationManager.get();

            if (!(userName == null && password == null))
                socketAndHTTPCommunicationManager.emit(loginSocketObject, login.getMethod(), new BaseAck(ApiMethod.LOGIN, false));
    }

    public void onEventMainThread(LoginResponse response) {

        if(response.wasRequestSuccessFull()) {
            // The password is read from the fragment rather than from State; when it is null, the
            // success is ignored and nothing opens.
            String password = referencedViews.loginFragment.getPassword();
            if(password != null) {
                startPinCreationActivity(response, password);
            }
        }

        else {
            // Answered, the login is not sent again on a reconnect.
            state.nameFromUser = null;
            state.passwordFromUser = null;
            String title = getResources().getString(R.string.login__login_error_message_header);
            String message = getResources().getString(R.string.login__login_error_message_text);

            // getCode is checked for null before the comparison, so a response without a code
            // keeps the default message. Code 2 switches the message to the
            // login__login_error_message_unsupported_Version string.
            if (response.getCode() != null && response.getCode() == 2) {
                title = getResources().getString(R.string.login__login_error_message_header);
                message = getResources().getString(R.string.login__login_error_message_unsupported_Version);
            }

            AlertDialog alert = DialogHelper.createSimpleAlertDialog(LoginActivity.this, message, title);
            DialogMC.changeButtonsColors(alert, R.color.colorPrimary, LoginActivity.this);
            alert.show();
        }
    }
}
