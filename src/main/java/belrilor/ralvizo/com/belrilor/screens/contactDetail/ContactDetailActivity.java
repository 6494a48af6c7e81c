/*
 * Shows a contact's detail screen and starts either a call or a chat with that contact, whose
 * remote id arrives as an int extra. Both actions first look in the chat database for a chat room
 * with the contact. If there is none, a create-chat-room request is sent over the socket, and the
 * pending action and its two click helpers wait in State until a GetAllChatRoomsResponse resumes
 * them. A toolbar warning item tracks the connection: it is shown on disconnect and hidden after a
 * successful login, and no call starts while it is visible. Starting a call or a chat finishes
 * this activity.
 */
package belrilor.ralvizo.com.belrilor.screens.contactDetail;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.ralvizo.chat.activities.chat.ChatActivity;
import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.chat.database.tables.TChatRoom;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.ConnectionHelper;
import com.ralvizo.shared.helpers.DeviceHelper;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import java.util.ArrayList;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.messages.CreateChatRoomRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.CreateChatRoomResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.GetAllChatRoomsResponse;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TLocalUser;
import belrilor.ralvizo.com.belrilor.screens.activeCall.ActiveCallActivity;
import belrilor.ralvizo.com.belrilor.screens.activeCall.ActiveCallFragment;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;

public class ContactDetailActivity extends SCActivity<ContactDetailActivity.State, ContactDetailActivity.Parameters, ContactDetailActivity.ReferencedViews> implements ContactDetailHandler {

    /**
     * Key under which startActivity stores the contact's remote id and Parameters.load reads it
     * back.
     */
    public static final String REMOTE_USER_REMOTE_ID_EXTRAS_KEY = "REMOTE_USER_REMOTE_ID_EXTRAS_KEY";


    /**
     * The id travels as an int extra, so Parameters.load reads it with getInt, and a missing extra
     * arrives as 0.
     */
    public static void startActivity(Context context, int remoteUserRemoteId) {

        Intent newActivity = new Intent(context, ContactDetailActivity.class);
        newActivity.putExtra(REMOTE_USER_REMOTE_ID_EXTRAS_KEY, remoteUserRemoteId);
        context.startActivity(newActivity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked only once here; later connection changes reach the screen through the
        // LoginResponse and DisconnectSocketObject handlers. The check reads referencedViews, so
        // it stays after super.onCreate.
        if(!SocketAndHTTPCommunicationManager.get().isConnected()) {
            showConnectionErrorWarning();
        }
    }

    @Override
    protected void onApplicationMaximize() {

        LoginActivity.startActivity(this, 1);
    }

    @Override
    protected void onApplicationMinimize() {}


    // initiate parts of activity -----------------------------------------------------------------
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

    // set activity data --------------------------------------------------------------------------
    @Override
    protected Integer setActivityLayout() {
        return R.layout.contact_detail__activity_layout;
    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.contact_detail__contacts_title);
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
    protected void setDrawer(DrawerLayout drawer) {
    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem menuItem) {

        // Tapping the warning item shows the connection error dialog, which also starts a
        // reconnect. Every item, matched or not, is reported as handled by returning true.
        if(menuItem.getItemId() == R.id.contact_detail_menu__connect_alert) {
            showErrorConnectionDialog();
            super.enableMenuItems();
        }

        return true;
    }


    private void showSlowConnectionDialog() {

        String title = getResources().getString(R.string.common__bad_connection_message_header);
        AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(this,
                getResources().getString(R.string.common__bad_connection_message_text),
                title, getResources().getString(R.string._ok));

        DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);

        alertDialog.show();
    }


    private void showErrorConnectionDialog() {

        String title = getResources().getString(R.string.common__connection_error_message_header);
        AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(this,
                getResources().getString(R.string.common__connection_error_message_text),
                title, getResources().getString(R.string.common__connection_error_message_reconnect));

        DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);

        alertDialog.show();

        // connect() is called as soon as the dialog is shown, without waiting for its button. A
        // successful reconnect shows up only as a LoginResponse, which hides the warning item.
        SocketAndHTTPCommunicationManager.get().connect();
    }


    @Override
    protected Integer setMenuLayout() {
        return R.menu.contact__detail_menu;
    }

    // implementation of HANDLER interface---------------------------------------------------------
    @Override
    public void startCallActivity(final OnClickHelper startCallHelper, final OnClickHelper startChatHelper) {

        // The warning item's visibility stands in for the connection state. While it is visible no
        // call is attempted, and only the call helper is released; the chat helper is left as it
        // was.
        if(referencedViews.connectionErrorMenuItem.isVisible()){

            showErrorConnectionDialog();
            startCallHelper.onActionDone();
        }
        else if(!ConnectionHelper.isConnectedFast(this)){

            // A connection that ConnectionHelper does not rate as fast also stops the call here,
            // after the slow-connection dialog.
            showSlowConnectionDialog();
            startCallHelper.onActionDone();
        }
        else {
            Integer chatRoomId = getChatRoomIdForUser();

            // The helpers are kept in State so that the GetAllChatRoomsResponse handler can resume
            // the action and release them later; State also saves them across recreation.
            state.startChatHelper = startChatHelper;
            state.startCallHelper = startCallHelper;

            // Here startChatHelper must be non-null, unlike in startChatActivity. The chat button
            // stays disabled until startCall, or a failed room sync, calls onActionDone on it.
            state.startChatHelper.disableOnClickAction();

            state.action = Action.START_CALL;
            String deviceUUID = DeviceHelper.getDeviceUUID(this);

            if(chatRoomId != null) {
                startCall(chatRoomId);
            }
            else {
                // With no room yet, this only sends the create request and returns. The action
                // stays START_CALL so the GetAllChatRoomsResponse handler can re-enter this
                // method.
                createChatRoom(deviceUUID);
            }
        }

    }


    @Override
    public void startChatActivity(OnClickHelper startChatHelper, OnClickHelper startCallHelper) {



        // Unlike the call path, a chat runs no connection checks, and startCallHelper may be null
        // here.
        Integer chatRoomId = getChatRoomIdForUser();

        state.startChatHelper = startChatHelper;
        state.startCallHelper = startCallHelper;

        if(state.startCallHelper != null) {
            state.startCallHelper.disableOnClickAction();
        }

        state.action = Action.START_CHAT;
        if(chatRoomId != null) {
            startChat(chatRoomId);
        }
        else {
            // Same deferred path as for a call, but the GetAllChatRoomsResponse handler resumes it
            // as a chat because the action is START_CHAT.
            createChatRoom(DeviceHelper.getDeviceUUID(this));
        }
    }


    @Override
    public Integer getRemoteUserRemoteId() {
        return state.remoteUserRemoteId;
    }
    // end of HANDLER INTERFACE--------------------------------------------------------------------


    private void showConnectionErrorWarning() {

        referencedViews.connectionErrorMenuItem.setEnabled(true);
        referencedViews.connectionErrorMenuItem.setVisible(true);
    }


    private void hideConnectionErrorWarning() {

        referencedViews.connectionErrorMenuItem.setEnabled(false);
        referencedViews.connectionErrorMenuItem.setVisible(false);
    }

    private void startCall(Integer chatRoomId) {

        // Starts an OUTGOING call for the room and the contact. Both helpers are then released,
        // and finish() takes this screen off the back stack.
        ActiveCallActivity.startActivity(chatRoomId, state.remoteUserRemoteId, ActiveCallFragment.CallType.OUTGOING, this);

        state.startChatHelper.onActionDone();
        state.startCallHelper.onActionDone();

        this.finish();
    }

    private void startChat(Integer chatRoomId) {

        String deviceId = DeviceHelper.getDeviceUUID(this);
        // The local user supplies its own remote id, which is passed to ChatActivity together with
        // the room id.
        LocalUser localUser = QLocalUser.getLocalUser();

        // The chat user names for the room, read from the chat database, are passed to
        // ChatActivity along with the server communication module and device id.
        String chatUsersString = QChatUser.getChatUserNameForChatRoom(chatRoomId);
        ChatActivity.startActivity(this, Long.valueOf(chatRoomId),
                Long.valueOf(localUser.getLocalUserRemoteUserId()), chatUsersString,
                BaseApplication.getInstance().getServerCommunicationModule(), deviceId);

        if(state.startChatHelper != null) {
            state.startChatHelper.onActionDone();
        }

        this.finish();
    }


    /**
     * Returns the contact's chat room remote id, or null when the query finds no rows; callers
     * create a room only on null.
     */
    private Integer getChatRoomIdForUser() {

        DatabaseContentProvider databaseContentProvider= BaseApplication.getInstance().getChatDatabaseContentProvider();

        String selection = null;
        // The contact's id is the only selection argument and the selection is null, so the
        // matching is left to the query behind this URI.
        String[] selectionArgs = new String[] {String.valueOf(state.remoteUserRemoteId)};
        String sortOrder = null;

        Cursor cursor = databaseContentProvider.query(
                DatabaseContentProvider.CONTENT_URI__CHAT_ROOM__GET_ACCORDING_TO_REMOTE_USER,
                TChatRoom.projection, selection, selectionArgs, sortOrder);

        Integer result;
        if(cursor.getCount() > 0) {

            // getColumnIndexOrThrow throws IllegalArgumentException if TChatRoom.projection lacks
            // this column.
            int chatRoomIdColumnIdx = cursor.getColumnIndexOrThrow("chat_room__remote_id");
            result = Integer.valueOf(cursor.getInt(chatRoomIdColumnIdx));
        }
        else {
            result = null;
        }

        return result;
    }


    /**
     * Asks for a room with exactly two members: the local user, read from the local users table,
     * and this contact.
     */
    private void createChatRoom(String deviceUUID) {

        Cursor cursor = getContentResolver().query(
                belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider.CONTENT_URI__GET_LOCAL_USERS, TLocalUser.projection,
                null, null, null, null);

        // Throws IllegalArgumentException if TLocalUser.projection has no lusr_remote_id column.
        int localUserRemotedIdColumnIdx = cursor.getColumnIndexOrThrow("lusr_remote_id");
        Integer localUserRemoteId = cursor.getInt(localUserRemotedIdColumnIdx);

        ArrayList<Integer> remoteUserIds = new ArrayList<>();
        remoteUserIds.add(localUserRemoteId);
        remoteUserIds.add(state.remoteUserRemoteId);

        CreateChatRoomRequest createChatRoomRequest = new CreateChatRoomRequest(remoteUserIds, null, deviceUUID);
        SocketObject createChatRoomSocketObject = new SocketObject(createChatRoomRequest);
        // Returns right after emitting. This screen reacts to the outcome only in its
        // CreateChatRoomResponse and GetAllChatRoomsResponse handlers.
        SocketAndHTTPCommunicationManager.get().emit(createChatRoomSocketObject, createChatRoomRequest.getMethod(),
                new BaseAck(ApiMethod.CREATE_NEW_CHAT_ROOM));
    }


    // EVENT LISTENERS ----------------------------------------------------------------------------
    public void onEventMainThread(CreateChatRoomResponse createChatRoomResponse) {

        // Only a failure is acted on here; after a success the pending action waits for a
        // GetAllChatRoomsResponse.
        if (!createChatRoomResponse.wasRequestSuccessFull()){

            String title = getResources().getString(R.string.contact_detail__create_chat_room_error_message_header);
            AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(this,
                    getResources().getString(R.string.contact_detail__create_chat_room_error_message_text),
                    title);

            DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);

            alertDialog.show();
        }
    }


    public void onEventMainThread(GetAllChatRoomsResponse getAllChatRoomsResponse) {

        // Room syncs this screen did not ask for (no chat or call started here) are not its business.
        if (state.action == null) {
            return;
        }

        // The pending action is re-run from the start. For example, START_CALL with no local room
        // emits a create request, a successful response calls startCallActivity again, and if the
        // room is still not found locally another create request is sent.
        if(getAllChatRoomsResponse.wasRequestSuccessFull()) {

            // Any action other than START_CALL resumes as a chat.
            if(Action.START_CALL.equals(state.action)) {

                // The re-run goes through the warning-item and connection-speed checks again.
                startCallActivity(state.startCallHelper, state.startChatHelper);
            }
            else {
                startChatActivity(state.startChatHelper, state.startCallHelper);
            }
        }
        else {

            String title = getResources().getString(R.string.contact_detail__get_chat_rooms_error_message_header);
            AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(this,
                    getResources().getString(R.string.contact_detail__get_chat_rooms_error_message_text),
                    title);

            DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);

            alertDialog.show();

            // On failure both helpers are released so their buttons work again; the call helper is
            // checked for null because a chat may have started without one.
            state.startChatHelper.onActionDone();
            if(state.startCallHelper != null) {
                state.startCallHelper.onActionDone();
            }
        }
    }


    public void onEventMainThread(LoginResponse loginResponse) {

        if(loginResponse.wasRequestSuccessFull()) {
            // Only a successful login hides the warning; a failed one leaves it as it is.
            hideConnectionErrorWarning();
        }
    }





    public void onEventMainThread(DisconnectSocketObject disconnectSocketObject) {

        // Every disconnect shows the warning, which then blocks startCallActivity until a
        // successful login.
        showConnectionErrorWarning();
    }

    // ACTIVITY PARTS CLASS -----------------------------------------------------------------------

    public final class ReferencedViews implements BaseReferencedViews {

        public ContactDetailFragment contactDetailFragment;
        /**
         * Private, so only this activity's own methods show, hide, enable or disable the warning.
         */
        private MenuItem connectionErrorMenuItem;


        @Override
        public void referenceViews(View view) {

            // Found in the toolbar's menu, so that menu must be inflated before this runs;
            // otherwise findItem returns null.
            connectionErrorMenuItem = toolbar.getMenu().findItem(R.id.contact_detail_menu__connect_alert);
        }


        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

            // Cast from the fragment declared under this id in the layout; the cast throws if that
            // fragment is of another type.
            contactDetailFragment = (ContactDetailFragment)fragmentManager.findFragmentById(R.id.contact_detail_fragment);
        }


        @Override
        public void modifyViews(Context context) {

        }

        @Override
        public void modifyFragments(Context context) {}
    }


    public final class Parameters implements BaseParameters {

        private Integer remoteUserRemoteId;

        @Override
        public void load(Bundle parameters) {

            // getInt yields 0 when the key is missing, and the value is boxed, so this field is
            // never null after load.
            remoteUserRemoteId = parameters.getInt(REMOTE_USER_REMOTE_ID_EXTRAS_KEY);
        }

    }


    public final class State implements BaseState {

        public String REMOTE_USER_REMOTE_ID_BUNDLE_KEY = "REMOTE_USER_REMOTE_ID_BUNDLE_KEY";
        public String ACTION_BUNDLE_KEY = "ACTION_BUNDLE_KEY";
        public String START_CALL_HELPER_BUNDLE_KEY = "START_CALL_HELPER_BUNDLE_KEY";
        public String START_CHAT_HELPER_BUNDLE_KEY = "START_CHAT_HELPER_BUNDLE_KEY";


        private Integer remoteUserRemoteId;
        /**
         * Null means no action is pending; the GetAllChatRoomsResponse handler ignores events
         * while it is null.
         */
        private Action action;
        private OnClickHelper startCallHelper;
        private OnClickHelper startChatHelper;

        public State(Parameters parameters) {

            this.remoteUserRemoteId = parameters.remoteUserRemoteId;

        }

        @Override
        public void saveInstanceState(Bundle outState) {
            // putInt unboxes the id; this works because the value always comes from getInt, either
            // in Parameters.load or in restoreInstanceState.
            outState.putInt(REMOTE_USER_REMOTE_ID_BUNDLE_KEY, this.remoteUserRemoteId);

            // Only non-null values are saved. getSerializable returns null for a missing key, so
            // the restore brings back the same nulls.
            if(action != null) {
                outState.putSerializable(ACTION_BUNDLE_KEY, action);
            }

            if(startCallHelper != null) {
                // putSerializable takes a Serializable, so OnClickHelper must be a Serializable
                // type for this to compile.
                outState.putSerializable(START_CALL_HELPER_BUNDLE_KEY, startCallHelper);
            }

            if(startChatHelper != null) {
                outState.putSerializable(START_CHAT_HELPER_BUNDLE_KEY, startChatHelper);
            }
        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {
            this.remoteUserRemoteId = savedInstanceState.getInt(REMOTE_USER_REMOTE_ID_BUNDLE_KEY);
            this.action = (Action)savedInstanceState.getSerializable(ACTION_BUNDLE_KEY);
            this.startChatHelper = (OnClickHelper) savedInstanceState.getSerializable(START_CHAT_HELPER_BUNDLE_KEY);
            this.startCallHelper = (OnClickHelper) savedInstanceState.getSerializable(START_CALL_HELPER_BUNDLE_KEY);
        }


    }


    // enum classes -------------------------------------------------------------------------------
    private enum Action {

        /**
         * An enum is Serializable, which lets State save the pending action with putSerializable.
         */
        START_CALL, START_CHAT;
    }

}
