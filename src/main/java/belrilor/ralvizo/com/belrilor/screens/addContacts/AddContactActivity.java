/*
 * Screen that looks up users and sends them contact requests over the socket. A typed email goes
 * out as a FindContactRequest. The phone search first checks READ_CONTACTS, then reads contact
 * emails through a loader and sends them as a FindContactsRequest, whose matches are offered in a
 * dialog. Answers arrive as onEventMainThread events: lookups fill the found-user row or the
 * dialog, and an AddContactResponse stores the contact with the email remembered in
 * State.remoteUserEmails. A warning menu item follows failed emits, logins and disconnects.
 */
package belrilor.ralvizo.com.belrilor.screens.addContacts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.ToastHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;
import com.ralvizo.shared.helpers.string_helper.StringHelper;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.AddContactRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.FindContactRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.FindContactsRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.AddContactResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.FindContactResponse;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.users.FindContactsResponse;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseProcedures;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.RemoteUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QContact;
import belrilor.ralvizo.com.belrilor.screens.addContacts.dialogs.SelectContactsToSendInvitationDialogFragment;
import belrilor.ralvizo.com.belrilor.screens.addContacts.handlers.AddContactHandler;
import belrilor.ralvizo.com.belrilor.screens.addContacts.handlers.SelectContactsToSendInvitationDialogFragmentHandler;

/**
 * Finds users to send contact requests to: one user by the typed email, or the registered users
 * among the phone's contact emails, chosen in a dialog. Each sent request is stored locally as an
 * outgoing contact once the server accepts it.
 */
public class AddContactActivity extends SCActivity<AddContactActivity.State, AddContactActivity.Parameters,
        AddContactActivity.ReferencedViews> implements AddContactHandler,
        SelectContactsToSendInvitationDialogFragmentHandler,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The ids are matched in separate callbacks, the loader callbacks and the permission result,
     * so their equal values do not collide.
     */
    private static final int CONTACT_EMAILS_LOADER_ID = 1;
    private static final int PERMISSION_REQUEST_READ_CONTACTS = 1;

    /**
     * Starts the screen with no extras, and Parameters.load reads none.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AddContactActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Later changes arrive through the LoginResponse and DisconnectSocketObject handlers.
        if (!SocketAndHTTPCommunicationManager.get().isConnected()) {
            showConnectionErrorWarning();
        }
    }

    /**
     * An invalid address is refused locally; a valid one is looked up on the server.
     */
    private void findContactByEmail() {
        // trim drops the spaces around a pasted address before it is validated and sent.
        String email = referencedViews.emailET.getText().toString().trim();
        if (!StringHelper.isEmailValid(email)) {
            ToastHelper.showToast(R.string.add_contacts__invalid_email, this);
            return;
        }

        // The previous result row is hidden before the new lookup, so a failed search does not
        // leave the old user on screen.
        referencedViews.foundUserLL.setVisibility(View.GONE);
        FindContactRequest request = new FindContactRequest(email);
        // A failed emit already shows the connection warning inside emit; the lookup answer
        // arrives later as a FindContactResponse.
        emit(new SocketObject<>(request), request.getMethod(), new BaseAck(ApiMethod.FIND_CONTACT));
    }

    /**
     * Reading the phone's contacts needs READ_CONTACTS; without it the permission is asked first
     * and the search goes on from onRequestPermissionsResult.
     */
    private void findRegisteredPhoneContacts() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSION_REQUEST_READ_CONTACTS);
        } else {
            // Permission is already held, so the emails are loaded at once without a prompt.
            loadPhoneContactEmails();
        }
    }

    private void loadPhoneContactEmails() {
        // Marks the next loader delivery as wanted; onLoadFinished clears the flag.
        state.phoneContactEmailsRequested = true;
        // restartLoader, unlike initLoader, drops any earlier cursor and queries again, so each
        // press sees the phone's current contacts.
        getLoaderManager().restartLoader(CONTACT_EMAILS_LOADER_ID, null, this);
    }

    /**
     * grantResults is checked for length first. It is empty when the request is interrupted, and
     * that case leaves the search unstarted, just like a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial does nothing.
        if (requestCode == PERMISSION_REQUEST_READ_CONTACTS
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhoneContactEmails();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every id gets the same loader, since this screen starts only CONTACT_EMAILS_LOADER_ID.
        return new ContactEmailsLoaderAsyncTaskLoader(this);
    }

    /**
     * The loader hands its cached cursor back on every start, so the emails are sent only once per
     * button press.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!state.phoneContactEmailsRequested) {
            return;
        }
        // Cleared first, so an empty or null result also ends the pending request.
        state.phoneContactEmailsRequested = false;

        List<String> emails = new ArrayList<>();
        // A null cursor means the contacts could not be read, which is the same as having none.
        if (cursor != null) {
            // The cursor may already have been read on an earlier delivery; rewinding to before
            // the first row makes the loop start at row 0.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // getColumnIndex gives -1 when the column is missing, so the loader's projection
                // must include Email.ADDRESS.
                String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                // Empty addresses are skipped and each address is kept once, in first-seen order.
                // Two rows holding the same address give one entry.
                if (!TextUtils.isEmpty(email) && !emails.contains(email)) {
                    emails.add(email);
                }
            }
        }

        // An empty list would make the request ask for no email at all, so nothing is sent.
        if (emails.isEmpty()) {
            ToastHelper.showToast(R.string.add_contacts__no_registered_contacts, this);
        } else {
            sendAddContactsRequest(emails);
        }
    }

    /**
     * Nothing keeps the cursor beyond onLoadFinished, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The email is remembered by id, because the server's answer carries only the id and the
     * outgoing contact is stored with the email.
     */
    @Override
    public void sendAddContactRequest(Integer remoteUserId, OnClickHelper onClickHelper) {
        // Stored before emitting so that the AddContactResponse handler can release the Add
        // button; only the latest helper is kept.
        state.addContactOnClickHelper = onClickHelper;
        // If the emit fails, the button is released here instead of waiting for an
        // AddContactResponse.
        if (!emitAddContactRequest(remoteUserId)) {
            onClickHelper.onActionDone();
        }
    }

    /**
     * Asks the server which of the emails belong to registered users; the answer is a
     * FindContactsResponse.
     */
    @Override
    public void sendAddContactsRequest(List<String> emails) {
        FindContactsRequest request = new FindContactsRequest(emails);
        emit(new SocketObject<>(request), request.getMethod(), new BaseAck(ApiMethod.FIND_CONTACTS));
    }

    /**
     * One request per user chosen in the dialog.
     */
    @Override
    public void sendAddContactRequests(List<RemoteUser> selectedEmails) {
        for (RemoteUser remoteUser : selectedEmails) {
            // The email is recorded before emitting, so the AddContactResponse for this id can
            // store it. Each request is still sent after an earlier one fails, and a failure only
            // shows the warning.
            state.remoteUserEmails.put(remoteUser.getRemoteUserRemoteId(), remoteUser.getUserEmail());
            emitAddContactRequest(remoteUser.getRemoteUserRemoteId());
        }
    }

    private boolean emitAddContactRequest(Integer remoteUserId) {
        AddContactRequest request = new AddContactRequest(remoteUserId);
        // Returns whether the manager accepted the emit, so callers can release UI that waits for
        // an answer.
        return emit(new SocketObject<>(request), request.getMethod(), new BaseAck(ApiMethod.ADD_CONTACT));
    }

    /**
     * The manager sends nothing while disconnected; the warning then shows.
     */
    private boolean emit(Object socketObject, RequestObject.HttpMethod method, BaseAck ack) {
        boolean sent = SocketAndHTTPCommunicationManager.get().emit(socketObject, method, ack);
        if (!sent) {
            showConnectionErrorWarning();
        }
        return sent;
    }

    /**
     * A found user is shown with an Add button; a failed lookup or no match says so.
     */
    public void onEventMainThread(FindContactResponse findContactResponse) {
        // A successful answer with no user object counts as not found, the same as a failed
        // request.
        if (findContactResponse.wasRequestSuccessFull() && findContactResponse.user != null) {
            final Integer remoteUserId = findContactResponse.getRemoteUserId();
            String email = findContactResponse.getRemoteUserEmail();
            state.remoteUserEmails.put(remoteUserId, email);
            // Remembered so that a successful AddContactResponse for the same id hides this row; a
            // newer search replaces it.
            state.foundRemoteUserId = remoteUserId;

            referencedViews.foundEmailTV.setText(email);
            referencedViews.foundUserLL.setVisibility(View.VISIBLE);
            // The helper keeps the button disabled until the AddContactResponse arrives.
            new OnClickHelper(referencedViews.addB, OnClickHelper.ClickMode.DISABLE, null) {
                @Override
                public void executeAction() {
                    // this is the helper itself, passed on so that the response handler or a
                    // failed emit can call onActionDone.
                    sendAddContactRequest(remoteUserId, this);
                }
            };
        } else {
            referencedViews.foundUserLL.setVisibility(View.GONE);
            ToastHelper.showToast(R.string.add_contacts__user_not_found, this);
        }
    }

    /**
     * Users who already have a contact row (friend or pending request) are not offered again.
     */
    public void onEventMainThread(FindContactsResponse findContactsResponse) {
        if (!findContactsResponse.wasRequestSuccessFull()) {
            ToastHelper.showToast(R.string.add_contacts__search_error, this);
            return;
        }

        ArrayList<RemoteUser> remoteUsers = new ArrayList<>();
        // Iterating the response yields one LinkedTreeMap per user, the type Gson builds for
        // untyped JSON objects; the response's getters read the id and email out of each one.
        for (LinkedTreeMap user : findContactsResponse) {
            Integer remoteUserId = findContactsResponse.getRemoteUserId(user);
            // A null contact type means there is no local contact row for this id. Of users 5 and
            // 7, where 7 is already a friend, only 5 is offered.
            if (QContact.getContactTypeByRemoteUserId(remoteUserId) == null) {
                // Only the id and email are known here, so the other two constructor arguments
                // stay null.
                remoteUsers.add(new RemoteUser(remoteUserId, null, findContactsResponse.getRemoteUserEmail(user), null));
            }
        }

        if (remoteUsers.isEmpty()) {
            ToastHelper.showToast(R.string.add_contacts__no_registered_contacts, this);
        } else {
            SelectContactsToSendInvitationDialogFragment dialogFragment =
                    SelectContactsToSendInvitationDialogFragment.createDialog(remoteUsers.toArray(new RemoteUser[remoteUsers.size()]));
            // The fragment's toString serves as its tag.
            dialogFragment.show(getFragmentManager(), dialogFragment.toString());
        }
    }

    /**
     * A successful request is stored as an outgoing contact, which the requests screen lists.
     */
    public void onEventMainThread(AddContactResponse addContactResponse) {
        // Released whether or not the request succeeded, so the Add button works again after an
        // error.
        if (state.addContactOnClickHelper != null) {
            state.addContactOnClickHelper.onActionDone();
        }

        if (addContactResponse.wasRequestSuccessFull()) {
            Integer remoteUserId = addContactResponse.getRemoteUserRemoteId();
            // The email comes from the id map; for an id that was never recorded there, null is
            // passed.
            DatabaseProcedures.addNewOutgoingContact(addContactResponse, state.remoteUserEmails.get(remoteUserId));
            // equals compares the boxed values, where == would compare Integer objects. It is
            // false while foundRemoteUserId is null, as when the requests came from the phone
            // search.
            if (remoteUserId.equals(state.foundRemoteUserId)) {
                referencedViews.foundUserLL.setVisibility(View.GONE);
            }
            ToastHelper.showToast(R.string.add_contacts__request_sent, this);
        } else {
            // On failure nothing is stored and the found row stays visible, so Add can be pressed
            // again.
            AlertDialog dialog = DialogHelper.createSimpleAlertDialog(this,
                    getResources().getString(R.string.add_contacts__request_error_message_text),
                    getResources().getString(R.string.add_contacts__request_error_message_header));
            DialogMC.changeButtonsColors(dialog, R.color.colorPrimary, this);
            dialog.show();
        }
    }

    /**
     * A successful login hides the warning; a failed one leaves it in place.
     */
    public void onEventMainThread(LoginResponse loginResponse) {
        if (loginResponse.wasRequestSuccessFull()) {
            hideConnectionErrorWarning();
        }
    }

    /**
     * Any disconnect shows the warning at once, even when no request is pending.
     */
    public void onEventMainThread(DisconnectSocketObject disconnectSocketObject) {
        showConnectionErrorWarning();
    }

    private void showConnectionErrorWarning() {
        // Both enabled and visible, so the item can be tapped to reconnect.
        referencedViews.connectionErrorMenuItem.setEnabled(true);
        referencedViews.connectionErrorMenuItem.setVisible(true);
    }

    private void hideConnectionErrorWarning() {
        referencedViews.connectionErrorMenuItem.setEnabled(false);
        referencedViews.connectionErrorMenuItem.setVisible(false);
    }

    /**
     * Only the connection alert item is in the menu: it shows the dialog and starts reconnecting.
     */
    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        if (item.getItemId() == R.id.contacts_menu__connect_alert) {
            String title = getResources().getString(R.string.common__connection_error_message_header);
            String message = getResources().getString(R.string.common__connection_error_message_text);
            String connectMessage = getResources().getString(R.string.common__connection_error_message_reconnect);
            AlertDialog dialog = DialogHelper.createSimpleAlertDialog(this, message, title, connectMessage);
            DialogMC.changeButtonsColors(dialog, R.color.colorPrimary, this);
            dialog.show();
            // Reconnecting starts as soon as the dialog opens, not when it is dismissed.
            SocketAndHTTPCommunicationManager.get().connect();
        }
        // Runs for every item, not only the alert, and every click is reported as handled by
        // returning true.
        super.enableMenuItems();
        return true;
    }

    @Override
    protected Integer setMenuLayout() {
        // The menu holding the connection alert item that ReferencedViews looks up.
        return R.menu.common__network_status_menu;
    }

    /**
     * Nothing on this screen needs pausing or resuming when the app goes to the background or
     * comes back.
     */
    @Override
    protected void onApplicationMaximize() {

    }

    @Override
    protected void onApplicationMinimize() {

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
        return R.layout.add_contacts__activity_layout;
    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.add_contacts__title);
    }

    @Override
    protected Integer setDrawerId() {
        // Null because this screen has no drawer, and setDrawer is left empty.
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawer) {

    }

    @Override
    protected boolean enableAddButton() {
        // No add button on this screen, so the three add-button settings that follow return null.
        return false;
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

    /**
     * Looks up the screen's views and wires the two search buttons; the Add button is wired for
     * each result in the FindContactResponse handler.
     */
    public final class ReferencedViews implements BaseReferencedViews {

        private MenuItem connectionErrorMenuItem;
        private EditText emailET;
        private Button searchB;
        private LinearLayout foundUserLL;
        private TextView foundEmailTV;
        private Button addB;
        private Button findFromPhoneContactsB;

        @Override
        public void referenceViews(View rootView) {
            // The item comes from the toolbar's menu, not from rootView, so the menu must be
            // inflated before referenceViews runs.
            connectionErrorMenuItem = toolbar.getMenu().findItem(R.id.contacts_menu__connect_alert);
            emailET = (EditText) rootView.findViewById(R.id.add_contacts__activity__email_ET);
            searchB = (Button) rootView.findViewById(R.id.add_contacts__activity__search_B);
            foundUserLL = (LinearLayout) rootView.findViewById(R.id.add_contacts__activity__found_user_LL);
            foundEmailTV = (TextView) rootView.findViewById(R.id.add_contacts__activity__found_email_TV);
            addB = (Button) rootView.findViewById(R.id.add_contacts__activity__add_B);
            findFromPhoneContactsB = (Button) rootView.findViewById(R.id.add_contacts__activity__find_from_phone_contacts_B);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyViews(Context context) {
            searchB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findContactByEmail();
                }
            });
            findFromPhoneContactsB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findRegisteredPhoneContacts();
                }
            });
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    /**
     * Only the id-to-email map outlives a rotation; a pending phone search or a shown result does
     * not.
     */
    public final class State implements BaseState {
        private static final String REMOTE_USER_EMAILS_BUNDLE_KEY = "REMOTE_USER_EMAILS_BUNDLE_KEY";

        /**
         * Maps a remote user id to its email for every lookup result and every dialog choice, so
         * the AddContactResponse handler can store the email. No code here removes entries.
         */
        private HashMap<Integer, String> remoteUserEmails = new HashMap<>();
        /**
         * Id of the user shown in the found row, or null before any successful email search.
         */
        private Integer foundRemoteUserId;
        /**
         * Helper of the latest Add press, released by the AddContactResponse handler.
         */
        private OnClickHelper addContactOnClickHelper;
        /**
         * True from a phone-search request until the next loader delivery.
         */
        private boolean phoneContactEmailsRequested;

        @Override
        public void saveInstanceState(Bundle outState) {
            // HashMap is Serializable, so the whole map goes into the bundle.
            outState.putSerializable(REMOTE_USER_EMAILS_BUNDLE_KEY, remoteUserEmails);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void restoreInstanceState(Bundle savedInstanceState) {
            HashMap<Integer, String> savedEmails = (HashMap<Integer, String>) savedInstanceState.getSerializable(REMOTE_USER_EMAILS_BUNDLE_KEY);
            // A missing entry keeps the empty map from the field initializer.
            if (savedEmails != null) {
                remoteUserEmails = savedEmails;
            }
        }
    }

    /**
     * The screen takes no extras, so load reads nothing.
     */
    public final class Parameters implements BaseParameters {

        @Override
        public void load(Bundle extras) {

        }
    }
}
