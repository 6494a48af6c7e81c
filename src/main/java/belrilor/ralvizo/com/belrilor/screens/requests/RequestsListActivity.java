/*
 * Screen that lists contact requests and turns the actions raised by its fragment into socket
 * messages. Add and reject go straight out as AddContactRequest and RemoveContactRequest emits
 * through the SocketAndHTTPCommunicationManager singleton, each paired with a BaseAck tagged with
 * the matching ApiMethod. Delete asks for confirmation first: sendDeleteContactRequest stores the
 * target id in State, and onClick sends a RemoveContactRequest for that stored id only when the
 * positive button was pressed. The connection-alert menu item is shown when the socket is not
 * connected at creation or when a disconnect object arrives, and hidden after a successful login
 * response.
 */
package belrilor.ralvizo.com.belrilor.screens.requests;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.AddContactRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.RemoveContactRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.messages.RemoveContactResponse;

public class RequestsListActivity extends SCActivity<RequestsListActivity.State, RequestsListActivity.Parameters,
        RequestsListActivity.ReferencedViews> implements RequestsHandler, DialogInterface.OnClickListener {

    /**
     * Starts the screen with a bare Intent; Parameters.load reads nothing, so no extras are
     * expected.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RequestsListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checks the connection only once, at creation; later changes are followed by the
        // disconnect and login handlers below.
        if (!SocketAndHTTPCommunicationManager.get().isConnected()) {
            showConnectionErrorWarning();
        }
    }

    /**
     * The add button is disabled for this screen, so its background, icon and description are all
     * left null.
     */
    @Override
    protected ColorStateList setAddButtonBackground() {
        return null;
    }

    @Override
    protected boolean enableAddButton() {
        return false;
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
        return R.layout.requests__activity_layout;
    }

    @Override
    protected void onApplicationMinimize() {

    }

    @Override
    protected void onApplicationMaximize() {

    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.requests__requests_title);
    }

    /**
     * No drawer: setDrawerId returns null and setDrawer does nothing.
     */
    @Override
    protected void setDrawer(DrawerLayout drawerLayout) {

    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    /**
     * Only the connection-alert item has an action. It shows an informational dialog, calls
     * connect() right after show() rather than from a dialog button callback, and re-enables the
     * menu items. Every item, handled or not, is reported as consumed by returning true.
     */
    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        if (item.getItemId() == R.id.contacts_menu__connect_alert) {
            String title = getResources().getString(R.string.common__connection_error_message_header);
            String message = getResources().getString(R.string.common__connection_error_message_text);
            final String connectMessage = getResources().getString(R.string.common__connection_error_message_reconnect);
            AlertDialog dialog = DialogHelper.createSimpleAlertDialog(this, message, title, connectMessage);
            DialogMC.changeButtonsColors(dialog, R.color.colorPrimary, RequestsListActivity.this);
            dialog.show();
            SocketAndHTTPCommunicationManager.get().connect();
            super.enableMenuItems();
        }
        return true;
    }

    @Override
    protected Integer setMenuLayout() {
        return R.menu.common__network_status_menu;
    }

    /**
     * Visibility and enabled state are always changed together, so the alert item is either shown
     * and clickable or hidden and inert.
     */
    private void showConnectionErrorWarning() {
        referencedViews.connectionErrorMenuItem.setEnabled(true);
        referencedViews.connectionErrorMenuItem.setVisible(true);
    }

    private void hideConnectionErrorWarning() {
        referencedViews.connectionErrorMenuItem.setEnabled(false);
        referencedViews.connectionErrorMenuItem.setVisible(false);
    }

    /**
     * Accepting a request sends an AddContactRequest for the other user's remote id. No result is
     * handled in this method, and this class has no handler for an add-contact response.
     */
    @Override
    public void sendAddContactRequest(Integer remoteUserRemoteId) {
        AddContactRequest apiMessage = new AddContactRequest(remoteUserRemoteId);
        SocketObject socketObject = new SocketObject(apiMessage);
        SocketAndHTTPCommunicationManager.get().emit(socketObject, apiMessage.getMethod(), new BaseAck(ApiMethod.ADD_CONTACT));
    }

    /**
     * Rejecting sends the same RemoveContactRequest that a confirmed delete sends, but without
     * asking the user first.
     */
    @Override
    public void sendRemoveContactRequest(Integer remoteUserRemoteId) {
        RemoveContactRequest apiMessage = new RemoveContactRequest(remoteUserRemoteId);
        SocketObject socketObject = new SocketObject(apiMessage);
        SocketAndHTTPCommunicationManager.get().emit(socketObject, apiMessage.getMethod(), new BaseAck(ApiMethod.REMOVE_CONTACT));
    }

    /**
     * The id is stored before the dialog is shown because the button callback receives no id. This
     * activity is the listener for both buttons.
     */
    @Override
    public void sendDeleteContactRequest(Integer remoteUserRemoteId) {
        state.remoteUserToDeleteRemoteId = remoteUserRemoteId;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getResources().getString(R.string.contact__delete_contact_question_header);
        String message = getResources().getString(R.string.contact__delete_contact_question_text);
        String positiveOption = getResources().getString(R.string._yes);
        String negativeOption = getResources().getString(R.string._no);
        AlertDialog dialog = builder.setTitle(title).setMessage(message).setPositiveButton(positiveOption, this)
                .setNegativeButton(negativeOption, this).create();
        DialogMC.changeButtonsColors(dialog, R.color.colorPrimary, RequestsListActivity.this);
        dialog.show();
    }

    /**
     * Handles both dialog buttons. The negative button, or any other value, sends nothing and
     * leaves the stored id in place.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            RemoveContactRequest apiMessage = new RemoveContactRequest(state.remoteUserToDeleteRemoteId);
            SocketObject socketObject = new SocketObject(apiMessage);
            SocketAndHTTPCommunicationManager.get().emit(
                    socketObject, apiMessage.getMethod(), new BaseAck(ApiMethod.REMOVE_CONTACT));
        }
    }

    /**
     * Only failures are reported to the user; a successful removal produces no dialog here.
     */
    public void onEventMainThread(RemoveContactResponse response) {
        final boolean successFull = response.wasRequestSuccessFull();

        if (!successFull) {
            String title = getResources().getString(R.string.contacts__remove_contact_message_header);
            String message = getResources().getString(R.string.contacts__remove_contact_message_text);
            AlertDialog dialog = DialogHelper.createSimpleAlertDialog(this, message, title);
            DialogMC.changeButtonsColors(dialog, R.color.colorPrimary, RequestsListActivity.this);
            dialog.show();
        }
    }

    /**
     * A failed login leaves the warning as it is; only success hides it.
     */
    public void onEventMainThread(LoginResponse loginResponse) {
        boolean success = loginResponse.wasRequestSuccessFull();

        if (success) {
            hideConnectionErrorWarning();
        }
    }

    /**
     * Any disconnect shows the warning again, whatever the object carries.
     */
    public void onEventMainThread(final DisconnectSocketObject disconnectSocketObject) {
        showConnectionErrorWarning();
    }

    /**
     * Holds the id that is waiting for delete confirmation, so it can be written to and read back
     * from the instance-state Bundle.
     */
    public final class State implements BaseState {
        private static final String REMOTE_USER_TO_DELETE_REMOTE_ID_BUNDLE_KEY = "REMOTE_USER_TO_DELETE_REMOTE_ID_BUNDLE_KEY";
        private Integer remoteUserToDeleteRemoteId;

        @Override
        public void saveInstanceState(Bundle outState) {
            // A null id is not written, because Bundle.putInt takes a primitive int and unboxing
            // null would throw.
            if (remoteUserToDeleteRemoteId != null) {
                outState.putInt(REMOTE_USER_TO_DELETE_REMOTE_ID_BUNDLE_KEY, remoteUserToDeleteRemoteId);
            }
        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {
            // Bundle.getInt returns 0 when the key was never saved. A restored state therefore
            // never holds null: with no pending delete, the id becomes 0.
            remoteUserToDeleteRemoteId = savedInstanceState.getInt(REMOTE_USER_TO_DELETE_REMOTE_ID_BUNDLE_KEY);
        }
    }

    public final class Parameters implements BaseParameters {
        @Override
        public void load(Bundle bundle) {
        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        private MenuItem connectionErrorMenuItem;

        @Override
        public void referenceViews(View parent) {
            // The item is looked up in the toolbar's menu, not under parent. The menu must already
            // be inflated into the toolbar when referenceViews runs, or findItem returns nothing.
            connectionErrorMenuItem = toolbar.getMenu().findItem(R.id.contacts_menu__connect_alert);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyFragments(Context context) {

        }

        @Override
        public void modifyViews(Context context) {

        }
    }
}
