/*
 * Runs the main contact screen. onCreate checks the local user's key and wires the toolbar search
 * box to the contact list fragment. onResume either runs database synchronization or starts a
 * socket connection and shows a connection-warning menu item. The drawer and contact handler
 * callbacks start other screens, and two of them first ask for the READ_PHONE_STATE permission.
 * State carries a shared file path, a chat room id and the selected contact id between launch
 * extras, dialogs, permission results and the event-bus handlers at the end. When a
 * GetAllChatRoomsResponse arrives, those handlers either offer the file-share dialog or open the
 * pending chat room after a delay.
 */
package belrilor.ralvizo.com.belrilor.screens.contactList;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvizo.chat.activities.chat.ChatActivity;
import com.ralvizo.chat.activities.chat_room_list.ChatRoomListActivity;
import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.shared.base.BaseApplication;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.DeviceHelper;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.SharedPreferencesHelper;
import com.ralvizo.shared.helpers.ToastHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import java.io.File;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.ServerCommunication;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.ChangeProfileRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.RemoveContactRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.GetAllChatRoomsResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.RemoveContactResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.ChangeProfileResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.GetAllContactsResponse;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseProcedures;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TLocalUser;
import belrilor.ralvizo.com.belrilor.screens.addContacts.AddContactActivity;
import belrilor.ralvizo.com.belrilor.screens.callHistory.CallHistoryListActivity;
import belrilor.ralvizo.com.belrilor.screens.contactDetail.ContactDetailActivity;
import belrilor.ralvizo.com.belrilor.screens.contactList.dialogs.FileShareActionDialogFragment;
import belrilor.ralvizo.com.belrilor.screens.contactList.handlers.ContactsDrawerHandler;
import belrilor.ralvizo.com.belrilor.screens.contactList.handlers.ContactsHandler;
import belrilor.ralvizo.com.belrilor.screens.contactList.handlers.FileShareDialogFragmentHandler;
import belrilor.ralvizo.com.belrilor.screens.debug.DebugActivity;
import belrilor.ralvizo.com.belrilor.screens.generateKey.GenerateKeysActivity;
import belrilor.ralvizo.com.belrilor.screens.inviteFriend.InviteFriendsActivity;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;
import belrilor.ralvizo.com.belrilor.screens.loginRegistration.LoginRegistrationActivity;
import belrilor.ralvizo.com.belrilor.screens.requests.RequestsListActivity;
import belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageActivity;
import belrilor.ralvizo.com.belrilor.screens.settings.SettingsActivity;
import belrilor.ralvizo.com.belrilor.screens.splashScreen.SplashScreenActivity;

/**
 * Contact activity controller
 */
public class ContactListActivity extends SCActivity<ContactListActivity.State,
        ContactListActivity.Parameters,
        ContactListActivity.ReferencedViews>implements ContactsHandler,
        FileShareDialogFragmentHandler,
        ContactsDrawerHandler,
        LoaderManager.LoaderCallbacks<Cursor>,
        DialogInterface.OnClickListener,
        SearchView.OnQueryTextListener{

    /**
     * This code is passed to both SettingsActivity and LoginActivity. onActivityResult handles
     * every RESULT_OK for it in the same way, by checking the sign-out extra.
     */
    private static final int SETTINGS_ACTIVITY_REQUEST_CODE = 1;
    /**
     * This is the loader id that onCreateLoader, onLoadFinished and onLoaderReset compare against.
     * Any other id gets a null loader.
     */
    private static final int LOCAL_USER_LOADER = 10000;
    /**
     * The value is 20 × 1024 × 1024 bytes. In the chat-rooms handler a file strictly smaller than
     * this opens the share dialog; a file of exactly 20971520 bytes or more shows the premium
     * toast instead.
     */
    private static final int MAXIMUM_FILE_SIZE_LIMIT = 20971520; //20 MB

    /**
     * Permission results arrive in onRequestPermissionsResult and not in onActivityResult, so
     * sharing the value 1 with SETTINGS_ACTIVITY_REQUEST_CODE does not cause a clash. The two
     * permission codes tell apart which screen to open once the permission is granted.
     */
    private static final int PERMISSION_REQUEST_READ_PHONE_STATE_START_CONTACT_DETAIL_ACTIVITY = 1;
    private static final int PERMISSION_REQUEST_READ_PHONE_STATE_START_CHAT_ROOM_LIST_ACTIVITY = 2;

    /**
     * Assigned in onCreateLoader and set back to null in onLoaderReset.
     */
    private CursorLoader localUserLoader;

    public static void startActivity(Context from,
                                     boolean startedFromBackground) {
        // Only the background flag is put in the Intent. Parameters.load reads it under the same
        // SplashScreenActivity key, defaulting to false.
        Intent intent = new Intent(from, ContactListActivity.class);
        intent.putExtra(SplashScreenActivity.RINGING_OUTSIDE_APPLICATION__BUNDLE_KEY, startedFromBackground);
        from.startActivity(intent);
    }

    public static void startActivity(Context from,
                                     String filePath,
                                     boolean startedFromBackground) {
        Intent intent = new Intent(from, ContactListActivity.class);
        // Parameters.load reads the path back into filePath, and State copies it into fileName. A
        // later GetAllChatRoomsResponse then offers to share that file.
        intent.putExtra(Parameters.FILE_PATH__EXTRAS_KEY, filePath);
        intent.putExtra(SplashScreenActivity.RINGING_OUTSIDE_APPLICATION__BUNDLE_KEY, startedFromBackground);
        from.startActivity(intent);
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
    protected Integer setAddButtonContentDrawable() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the key is wrong, the key-generation screen is started and this activity finishes.
        // finish() does not return from onCreate, so the search setup below still runs.
        if (QLocalUser.getLocalUser().keyIsNotCorrect()) {
            GenerateKeysActivity.startActivity(ContactListActivity.this);
            finish();
        }

        //configure search item
        MenuItem menuItem =  toolbar.getMenu().findItem(R.id.contact_list_menu__search);

        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);

        SearchView mSearchView = null;
        if(menuItem != null) {
            mSearchView = (SearchView)  menuItem.getActionView();
        }

        if (mSearchView != null) {
            // The searchable configuration is looked up for this activity's own component name.
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            mSearchView.setIconified(true);

            TextView textView = (TextView) mSearchView.findViewById(R.id.search_src_text);

            textView.setTextColor(getResources().getColor(R.color.colorAccent));
            // The input type combines plain text with the email-address variation, so the keyboard
            // is suited to typing email addresses.
            textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            // This is the same R.id.search_src_text view as textView, cast to EditText so its hint
            // colour can be set.
            EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
            searchEditText.setHintTextColor(getResources().getColor(R.color.colorAccent));
        }


        if (mSearchView != null) {
            // Every change in the query is sent to onQueryTextChange, which passes it to the
            // contact list fragment.
            mSearchView.setOnQueryTextListener(this);
        }
    }

    @Override
    protected void setDrawer(DrawerLayout drawerLayout) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When extras are present, both fields are overwritten. A key missing from the extras
        // stores null and clears the earlier value. Without extras, the old state is kept.
        if (intent.getExtras() != null) {
            state.fileName = intent.getExtras().getString(Parameters.FILE_PATH__EXTRAS_KEY);
            state.chatRoomToOpen = intent.getExtras().getString(Parameters.CHAT_ROOM_TO_OPEN__EXTRAS_KEY);
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These flags let the window appear over the lock screen, dismiss the keyguard, turn the
        // screen on and keep it on while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        //enabling the standart menu items
        super.enableMenuItems();

        // Brings the drawer's visibility display up to date each time the screen comes to the
        // front.
        referencedViews.drawerFragment.refreshVisibilityInformationToGui();

        SocketAndHTTPCommunicationManager socketAndHTTPCommunicationManager = SocketAndHTTPCommunicationManager.get();

        // When already connected, synchronization runs right away. Otherwise connect() is started
        // and the warning is shown. A later successful LoginResponse hides the warning and runs
        // synchronization.
        if (socketAndHTTPCommunicationManager.isConnected()) {
           runSynchronization();
            hideConnectionErrorWarning();

        } else {
            socketAndHTTPCommunicationManager.connect();
            showConnectionErrorWarning();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving this screen for good closes the socket connection and releases the ringing
        // service before the base class tears down.
        SocketAndHTTPCommunicationManager.get().disconnect();
        BaseApplication.getRingingService().release();

        super.onDestroy();
    }

    /*ABSTRACT METHODS*/

    @Override
    protected boolean enableAddButton() {
        return false;
    }

    @Override
    protected Parameters initiateParameters() {
        return new Parameters();
    }

    @Override
    protected State initiateState(Parameters parameters) { return new State(parameters); }

    @Override
    protected ReferencedViews initiateReferencedViews() { return new ReferencedViews(); }

    @Override
    protected Integer setActivityLayout() {
        return R.layout.contacts__activity_layout;
    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.contacts__contacts_title);
    }

    @Override
    protected Integer setDrawerId(){
        return R.id.contact_activity__menu_DL;
    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        // Returns true for every item id, including ids not handled here.
        switch (item.getItemId()) {
            // The alert only informs the user. Reconnection is requested at once through
            // connect(), not from a button of the alert.
            case R.id.contacts_menu__connect_alert: {
                //socket communication disconnected warning
                String title = getResources().getString(R.string.common__connection_error_message_header);
                AlertDialog alert = DialogHelper.createSimpleAlertDialog(ContactListActivity.this,
                        getResources().getString(R.string.common__connection_error_message_text),
                        title,
                        getResources().getString(R.string.common__connection_error_message_reconnect));
                DialogMC.changeButtonsColors(alert, R.color.colorPrimary, this);
                alert.show();
                SocketAndHTTPCommunicationManager.get().connect();

                //enabling the standart menu items
                super.enableMenuItems();
                break;
            }
            case R.id.contacts_menu__find_contacts:
                AddContactActivity.startActivity(ContactListActivity.this);

                //enabling the standart menu items
                super.enableMenuItems();
                break;
        }
        return true;
    }

    @Override
    protected Integer setMenuLayout() {
        return R.menu.contact_list__menu;
    }

    @Override
    protected void onApplicationMaximize() {
        // Reuses SETTINGS_ACTIVITY_REQUEST_CODE, so a RESULT_OK from LoginActivity also goes
        // through the sign-out check in onActivityResult.
        LoginActivity.startActivity(ContactListActivity.this, SETTINGS_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onApplicationMinimize() {
        //do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SETTINGS_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // With RESULT_OK, data and its extras are expected to be present. The flag defaults to
            // false when it is absent.
            boolean signOut = data.getExtras().getBoolean(SettingsActivity.SIGN_OUT_USER_SETTINGS_ACTIVITY_RESULT, false);
            if (signOut) {
                // Sign-out drops the databases, clears secure storage, restores default settings
                // and then moves to the login/registration screen. This activity is finished so
                // the user cannot go back to it.
                belrilor.ralvizo.com.belrilor.base.BaseApplication.getInstance().dropDatabases();
                belrilor.ralvizo.com.belrilor.base.BaseApplication.getInstance().clearSecureStorage();
                belrilor.ralvizo.com.belrilor.base.BaseApplication.getInstance().setDefaultSettings();
                LoginRegistrationActivity.startActivity(this);
                finish();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The field is cleared first so that an unknown id returns null rather than an earlier
        // loader.
        localUserLoader = null;
        if (id == LOCAL_USER_LOADER) {
            localUserLoader = new CursorLoader(this, DatabaseContentProvider.CONTENT_URI__GET_LOCAL_USERS,
                    TLocalUser.projection, null, null, null);
        }

        return localUserLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOCAL_USER_LOADER) {
            // Reads the "lusr_email" column at the cursor's current position and shows it as the
            // drawer title.
            String userEmail = data.getString(data.getColumnIndex("lusr_email"));
            referencedViews.drawerFragment.setTitle(userEmail);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOCAL_USER_LOADER) {
            // Drops the reference so the reset loader is no longer held.
            localUserLoader = null;
        }
    }

    @Override
    public void openChatsActivity() {
        // Without READ_PHONE_STATE, a request is made with the chat-list code, and
        // onRequestPermissionsResult repeats this launch once the permission is granted. With the
        // permission, the chat room list opens at once.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_REQUEST_READ_PHONE_STATE_START_CHAT_ROOM_LIST_ACTIVITY);
        } else {
            // The device UUID is passed as the imei argument, together with a ServerCommunication
            // built on a fresh Parcel from Parcel.obtain().
            String imei = DeviceHelper.getDeviceUUID(this);
            ChatRoomListActivity.startActivity(ContactListActivity.this, new ServerCommunication(Parcel.obtain()), imei);
        }
    }

    @Override
    public void openRequestListActivity() {
        RequestsListActivity.startActivity(ContactListActivity.this);
    }

    @Override
    public void openCallHistoryListActivity() {
        CallHistoryListActivity.startActivity(ContactListActivity.this);
    }

    @Override
    public void openSettingsActivity() {
        SettingsActivity.startActivity(ContactListActivity.this, SETTINGS_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void openFeaturesActivity() {
        // A null file path opens secure storage without a file to save.
        SecureStorageActivity.startActivity(null, ContactListActivity.this);
    }

    @Override
    public void closeDrawer() {
        super.closeDrawer();
    }

    @Override
    public void openInviteFriendsActivity() {
        InviteFriendsActivity.startActivity(ContactListActivity.this);
    }

    @Override
    public void sendChangeProfileRequest(boolean visible) {
        // The token comes from the default shared preferences, with an empty string when none is
        // stored. The result comes back through onEventMainThread(ChangeProfileResponse).
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(belrilor.ralvizo.com.belrilor.base.BaseApplication.getInstance().getApplicationContext());
        String token = sharedPreferences.getString(SharedPreferencesHelper.TOKEN, "");
        ChangeProfileRequest request = new ChangeProfileRequest(visible, token);

        SocketObject<ChangeProfileRequest> socketObject = new SocketObject<>(request);
        SocketAndHTTPCommunicationManager.get().emit(socketObject, request.getMethod(), new BaseAck(ApiMethod.CHANGE_PROFILE_REQUEST));
    }

    @Override
    public void openDebugActivity() {
        DebugActivity.startActivity(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handles the buttons of the delete dialog built in sendDeleteContactRequest. Yes sends a
        // RemoveContactRequest for state.remoteUserId, and No does nothing.
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                RemoveContactRequest removeContactRequest = new RemoveContactRequest(state.remoteUserId);
                SocketObject<RemoveContactRequest> socketObject = new SocketObject<>(removeContactRequest);
                // A failed removal is reported in onEventMainThread(RemoveContactResponse).
                SocketAndHTTPCommunicationManager.get().emit(socketObject, removeContactRequest.getMethod(), new BaseAck(ApiMethod.REMOVE_CONTACT));

                break;
            case AlertDialog.BUTTON_NEGATIVE:
                break;
        }
    }

    @Override
    public void openContactDetailActivity(int remoteUserId) {
        // The id is stored before the permission check so that onRequestPermissionsResult can open
        // the right contact after the grant.
        state.remoteUserId = remoteUserId;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_REQUEST_READ_PHONE_STATE_START_CONTACT_DETAIL_ACTIVITY);
        } else {
            ContactDetailActivity.startActivity(ContactListActivity.this, remoteUserId);
        }
    }

    @Override
    public void shareToContact() {

        // state.fileName is read only when the runnable runs, then cleared so the same file is not
        // offered again.
        Runnable shareRunnable = new Runnable() {
            @Override
            public void run() {
                String imei = DeviceHelper.getDeviceUUID(ContactListActivity.this);
                ChatRoomListActivity.startActivity(ContactListActivity.this, belrilor.ralvizo.com.belrilor.base.BaseApplication.getInstance().getServerCommunicationModule(), state.fileName, imei);
                state.fileName = null;
            }
        };
        // The Handler is bound to the calling thread's looper, and the launch waits 500 ms.
        new Handler().postDelayed(shareRunnable, 500);
    }

    @Override
    public void saveToSecureStorage() {
        // The file is handed over once, then cleared from state so a later chat-rooms response
        // does not offer it again.
        SecureStorageActivity.startActivity(state.fileName, ContactListActivity.this);
        state.fileName = null;
    }

    /*SEARCH VIEW ON QUERY TEXT CHANGE AND SUBMIT LISTENER IMPLEMENTATION*/
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The fragment's filter is updated on every keystroke, including an empty string when the
        // field is cleared.
        referencedViews.contactListFragment.setSearchParameters(newText);
        return false;
    }

    @Override
    public void sendDeleteContactRequest(int remoteUserId) {
        // The contact id is stored in state so that onClick can build the removal request after
        // the user answers.
        state.remoteUserId = remoteUserId;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        String alertText = getResources().getString(R.string.contact__delete_contact_question_header);
        String message = getResources().getString(R.string.contact__delete_contact_question_text);
        String yesButton = getResources().getString(R.string._yes);
        String noButton = getResources().getString(R.string._no);

        // This activity is the listener for both buttons, so the answer arrives in
        // onClick(DialogInterface, int).
        AlertDialog alertDialog = dialogBuilder.setTitle(alertText).setMessage(message)
                .setPositiveButton(yesButton, this)
                .setNegativeButton(noButton, this)
                .create();

        DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_READ_PHONE_STATE_START_CONTACT_DETAIL_ACTIVITY: {
                // If the permission is denied, or the results array is empty, nothing is opened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContactDetailActivity.startActivity(this, state.remoteUserId);
                }
                break;
            }

            case PERMISSION_REQUEST_READ_PHONE_STATE_START_CHAT_ROOM_LIST_ACTIVITY: {
                // This repeats the launch from openChatsActivity, now that the permission has been
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String imei = DeviceHelper.getDeviceUUID(ContactListActivity.this);
                    ChatRoomListActivity.startActivity(this, new ServerCommunication(Parcel.obtain()), imei);
                }
                break;
            }
        }
    }

    /*VIEWS*/
    //view holder
    public final class ReferencedViews implements BaseReferencedViews {
        private ContactListFragment contactListFragment;
        private ContactsDrawerFragment drawerFragment;
        private MenuItem connectionErrorMenuItem;

        @Override
        public void modifyViews(Context context) {

        }

        @Override
        public void referenceViews(View rootView) {
            // This menu item is shown and hidden by showConnectionErrorWarning and
            // hideConnectionErrorWarning.
            connectionErrorMenuItem = toolbar.getMenu().findItem(R.id.contacts_menu__connect_alert);
            // Starts the local-user loader, with this activity as its callbacks.
            getLoaderManager().initLoader(LOCAL_USER_LOADER, null, ContactListActivity.this);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {
            // The fragments are looked up through the activity's own getFragmentManager, not
            // through the fragmentManager argument.
            drawerFragment = (ContactsDrawerFragment) getFragmentManager().findFragmentById(R.id.headlines_fragment);
            contactListFragment = (ContactListFragment) getFragmentManager().findFragmentById(R.id.contact_list_fragment);
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    /*MODEL*/

    public final class Parameters implements BaseParameters {
        private static final String FILE_PATH__EXTRAS_KEY = "FILE_PATH__EXTRAS_KEY";
        private static final String CHAT_ROOM_TO_OPEN__EXTRAS_KEY = "CHAT_ROOM_TO_OPEN__EXTRAS_KEY";
        private static final String APPLICATION_MODE__EXTRAS_KEY = "APPLICATION_MODE__EXTRAS_KEY";

        private boolean startedFromBackground = false;
        private String filePath;
        private String chatRoomToOpen;

        @Override
        public void load(Bundle savedBundleState) {
            // Defaults to false when the flag is missing. A missing file path or chat room id
            // stays null.
            startedFromBackground = savedBundleState.getBoolean(SplashScreenActivity.RINGING_OUTSIDE_APPLICATION__BUNDLE_KEY, false);
            filePath = savedBundleState.getString(FILE_PATH__EXTRAS_KEY);
            chatRoomToOpen = savedBundleState.getString(Parameters.CHAT_ROOM_TO_OPEN__EXTRAS_KEY);
        }
    }

    /**
     * Holds the values that survive recreation through the Bundle and that the callbacks share:
     * the selected contact, the file to share and the chat room to open.
     */
    public final class State implements BaseState {
        private static final String REMOTE_USER_REMOTE_ID_BUNDLE_KEY = "REMOTE_USER_REMOTE_ID_BUNDLE_KEY";
        private static final String IS_STARTED_FROM_BACKGROUND_ID_BUNDLE_KEY = "IS_STARTED_FROM_BACKGROUND_ID_BUNDLE_KEY";
        private static final String FILE_NAME__BUNDLE_KEY = "FILE_NAME__BUNDLE_KEY";
        private static final String CHAT_ROOM_TO_OPEN__BUNDLE_KEY = "CHAT_ROOM_TO_OPEN__BUNDLE_KEY";
        private static final String APPLICATION_OPEN_MODE__BUNDLE_KEY = "APPLICATION_OPEN_MODE__BUNDLE_KEY";

        public static final String REGISTERED_USER_PIN_BUNDLE_KEY = "REGISTERED_USER_PIN_BUNDLE_KEY";


        private Boolean startedFromBackground;
        private Integer remoteUserId;
        private String fileName;
        private String chatRoomToOpen;


        /**
         * remoteUserId stays null until a contact is opened or deleted.
         */
        public State(Parameters parameters) {
            this.startedFromBackground = parameters.startedFromBackground;
            this.fileName = parameters.filePath;
            this.chatRoomToOpen = parameters.chatRoomToOpen;

        }

        @Override
        public void restoreInstanceState(Bundle savedBundleState) {
            // Bundle getters return 0 and false for missing keys, so an id that was never saved
            // comes back as 0 rather than null.
            remoteUserId = savedBundleState.getInt(REMOTE_USER_REMOTE_ID_BUNDLE_KEY);
            startedFromBackground = savedBundleState.getBoolean(IS_STARTED_FROM_BACKGROUND_ID_BUNDLE_KEY);
            fileName = savedBundleState.getString(FILE_NAME__BUNDLE_KEY);
            chatRoomToOpen = savedBundleState.getString(State.CHAT_ROOM_TO_OPEN__BUNDLE_KEY);

        }

        @Override
        public void saveInstanceState(Bundle outState) {
            // Only non-empty or non-null values are written. That keeps absent values from being
            // saved, although restore still turns them into 0 or false.
            if (!TextUtils.isEmpty(this.chatRoomToOpen)) {
                outState.putString(State.CHAT_ROOM_TO_OPEN__BUNDLE_KEY, this.chatRoomToOpen);
            }

            if (null != fileName) {
                outState.putString(FILE_NAME__BUNDLE_KEY, this.fileName);
            }

            if (null != startedFromBackground) {
                outState.putBoolean(IS_STARTED_FROM_BACKGROUND_ID_BUNDLE_KEY, this.startedFromBackground);
            }

            if (null != remoteUserId) {
                outState.putInt(REMOTE_USER_REMOTE_ID_BUNDLE_KEY, this.remoteUserId);
            }
        }
    }


    /*MODEL SOCKET OPERATIONS*/
    private void showConnectionErrorWarning() {
        // The menu item is changed on the UI thread, so this can be called from any thread, for
        // example from onEvent(DisconnectSocketObject).
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                referencedViews.connectionErrorMenuItem.setEnabled(true);
                referencedViews.connectionErrorMenuItem.setVisible(true);
            }
        });
    }

    private void hideConnectionErrorWarning() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                referencedViews.connectionErrorMenuItem.setEnabled(false);
                referencedViews.connectionErrorMenuItem.setVisible(false);
            }
        });
    }

    private void runSynchronization() {
        // Synchronization is left to DatabaseProcedures. It is called from onResume when connected
        // and after a successful login.
        DatabaseProcedures.runSynchronization();
    }

    /*EVENT BUS*/
    public void onEvent(DisconnectSocketObject socketObject) {
        // Unlike the onEventMainThread handlers, this one may run off the main thread, which is
        // why the warning method posts to the UI thread.
        showConnectionErrorWarning();
    }

    public void onEventMainThread(LoginResponse loginResponse) {
        // A failed login leaves the warning visible and does not run synchronization.
        if (loginResponse.wasRequestSuccessFull()) {
            hideConnectionErrorWarning();
            runSynchronization();
        }
    }

    public void onEventMainThread(GetAllChatRoomsResponse getAllChatRoomsResponse) {
        // fileName is not cleared here. It is cleared only by shareToContact or
        // saveToSecureStorage, so each chat-rooms response offers the dialog again until one of
        // them runs.
        if (state.fileName != null) {
            // check if we could send file
            File file = new File(state.fileName);
            //when file size is more than MAXIMUM_FILE_SIZE_LIMIT we show premium features
            long fileSize = file.length();
            // File.length() returns 0 for a missing file, which leads to the dialog. For example,
            // 5242880 bytes (5 MB) is below the limit and opens the dialog.
            if (fileSize < MAXIMUM_FILE_SIZE_LIMIT) {
                FileShareActionDialogFragment dialogFragment = FileShareActionDialogFragment.createDialog();
                dialogFragment.show(getFragmentManager(), dialogFragment.toString());
            } else {
                ToastHelper.showToast(R.string.features__premium_text, ContactListActivity.this);
            }
        }

        //We open the requested chat room after a delay
        if (!TextUtils.isEmpty(state.chatRoomToOpen)) {
            // chatRoomToOpen must be a decimal number. It is parsed both as Integer and as Long
            // when the runnable runs 1000 ms later, and cleared now so responses within that time
            // or later do not open the room again.
            final String chatRoomToOpen = state.chatRoomToOpen;
            state.chatRoomToOpen = null;
            Runnable shareRunnable = new Runnable() {
                @Override
                public void run() {
                    String imei = DeviceHelper.getDeviceUUID(ContactListActivity.this);
                    // The local user's remote id is turned into a Long for ChatActivity, and the
                    // chat user names are looked up for the room id.
                    LocalUser localUser = QLocalUser.getLocalUser();
                    String chatUsers = QChatUser.getChatUserNameForChatRoom(Integer.valueOf(chatRoomToOpen));
                    ChatActivity.startActivity(ContactListActivity.this,
                            Long.valueOf(chatRoomToOpen),
                            Long.valueOf(localUser.getLocalUserRemoteUserId().longValue()),
                            chatUsers,
                            belrilor.ralvizo.com.belrilor.base.BaseApplication.getInstance().getServerCommunicationModule(),
                            imei);
                }
            };
            // The chat activity is started 1000 ms after the response, on the Handler of the main
            // thread that runs this handler.
            new Handler().postDelayed(shareRunnable, 1000);
        }
    }

    public void onEventMainThread(GetAllContactsResponse getAllContactsResponse) {
        // An error dialog appears only when fetching the contacts failed. On success nothing is
        // done here.
        if (!getAllContactsResponse.wasRequestSuccessFull()) {
            String title = getResources().getString(R.string.contacts__get_all_contacts_error_message_header);
            AlertDialog alert = DialogHelper.createSimpleAlertDialog(ContactListActivity.this,
                    getResources().getString(R.string.contacts_detail__get_all_contacts_error_message_text),
                    title);
            DialogMC.changeButtonsColors(alert, R.color.colorPrimary, this);
            alert.show();
        }
    }

    public void onEventMainThread(RemoveContactResponse removeContactResponse) {
        // The error dialog appears only when removing the contact failed. On success nothing is
        // done here.
        if (!removeContactResponse.wasRequestSuccessFull()) {
            String title = getResources().getString(R.string.contacts__remove_contact_message_header);
            AlertDialog alert = DialogHelper.createSimpleAlertDialog(ContactListActivity.this,
                    getResources().getString(R.string.contacts__remove_contact_message_text),
                    title);
            DialogMC.changeButtonsColors(alert, R.color.colorPrimary, this);
            alert.show();
        }
    }

    public void onEventMainThread(ChangeProfileResponse changeProfileResponse) {
        if (!changeProfileResponse.wasRequestSuccessFull()) {
            String title = getResources().getString(R.string.settings__change_profile_message_header);
            AlertDialog alert = DialogHelper.createSimpleAlertDialog(ContactListActivity.this,
                    getResources().getString(R.string.settings__change_profile_message_text),
                    title);
            DialogMC.changeButtonsColors(alert, R.color.colorPrimary, this);
            alert.show();
        }
        // The drawer is refreshed whether the change succeeded or failed, so it shows the current
        // profile visibility.
        referencedViews.drawerFragment.refreshVisibilityInformationToGui();
    }
}
