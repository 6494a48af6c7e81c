/*
 * Hosts the invite-friends screen, where an InviteFriendsFragment lists contact emails.
 * setEmailList shows the send menu item only while the list it receives is non-empty. On start the
 * screen reconnects the socket manager if needed and shows a connection-error item, which a
 * successful LoginResponse hides and a DisconnectSocketObject shows again. Sending builds a
 * subject and a body with the local user's email, emits an invitation statistics request listing
 * the chosen addresses, then opens a chooser for an email intent. Its result re-enables the menu
 * items. READ_CONTACTS is requested at creation, and the fragment loads emails once that request
 * returns.
 */
package belrilor.ralvizo.com.belrilor.screens.inviteFriend;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.DialogHelper;
import com.ralvizo.shared.helpers.ToastHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

import java.util.LinkedList;
import java.util.List;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.SendInvitationStatisticsRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.inviteFriend.handlers.InviteFriendsHandler;

public class InviteFriendsActivity extends SCActivity< InviteFriendsActivity.State, InviteFriendsActivity.Parameters,
        InviteFriendsActivity.ReferencedViews> implements InviteFriendsHandler {

    /**
     * Request code for the email chooser; onActivityResult does not branch on it.
     */
    private static final Integer SEND_INVITATION_ACTIVITY_ID = 1;
    /**
     * The only permission request this screen makes; onRequestPermissionsResult branches on
     * neither the code nor the grant results.
     */
    private static final int PERMISSION_REQUEST_READ_CONTACTS = 2;

    /**
     * Reading the phone's contacts needs READ_CONTACTS; without it the permission is asked first
     * and the fragment loads them from onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission is already granted no request is made, and this activity does not
        // call loadEmails itself.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSION_REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The fragment reads the contacts only once granted; a denial leaves the list empty.
        referencedViews.inviteFriendsFragment.loadEmails();
    }

    @Override
    protected void onStart() {
       super.onStart();

        SocketAndHTTPCommunicationManager socketAndHTTPCommunicationManager = SocketAndHTTPCommunicationManager.get();
        // Checked on every start: if connected the warning is hidden, otherwise a connect is
        // started and the warning stays until a successful LoginResponse hides it.
        if (socketAndHTTPCommunicationManager.isConnected()) {
            // hide error connection warning
            hideConnectionErrorWarning();
        } else {
            socketAndHTTPCommunicationManager.connect();

            // show error connection warning
            showConnectionErrorWarning();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, including a cancelled chooser, re-enables the menu items, whatever
        // its codes.
        super.enableMenuItems();
    }

    @Override
    protected void onApplicationMaximize() {

    }

    /**
     * Opens the screen with no extras, in line with the empty Parameters.load.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, InviteFriendsActivity.class);
        context.startActivity(intent);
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
        return R.layout.invite_friends__activity_layout;
    }

    @Override
    protected Integer setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String setActivityTitle() {
        return getResources().getString(R.string.invite_friends__invite_friends_title);
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawer) {

    }

    @Override
    protected boolean enableAddButton() {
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

    public final class ReferencedViews implements BaseReferencedViews {

        /**
         * Set in referenceFragments and used for permission results, selected emails and sending.
         */
        private InviteFriendsFragment inviteFriendsFragment;
        private MenuItem connectionErrorMenuItem, sendEmailInvitationsMenuItem;
 
        @Override
        public void referenceViews(View rootView) {
            // Both items are looked up in the toolbar's menu; findItem returns null for an id the
            // menu lacks.
            Menu menu = toolbar.getMenu();
            connectionErrorMenuItem = menu.findItem(R.id.contacts_menu__connect_alert);
            sendEmailInvitationsMenuItem = menu.findItem(R.id.contacts_menu__send_invites);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {
            // The fragment is found by id in the activity layout and cast, so that id must belong
            // to an InviteFriendsFragment.
            inviteFriendsFragment = (InviteFriendsFragment) fragmentManager.findFragmentById(R.id.invite_friends__fragment);
        }

        @Override
        public void modifyViews(Context context) {

        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    public final class State implements BaseState {

        /**
         * called when we rotate the phone
         */
        @Override
        public void saveInstanceState(Bundle outState) {

        }

        /**
         * called when a rotation of the screen occurs
         */
        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {

        }
    }

    public final class Parameters implements BaseParameters {

        @Override
        public void load(Bundle extras) {

        }
    }

    @Override
    protected Integer setMenuLayout() {
        return R.menu.invite_friends__menu;
    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        // Every branch returns true, including unlisted ids, so each item click counts as handled
        // here.
        switch (item.getItemId()) {
            case R.id.contacts_menu__connect_alert:
                String dialogTitle = getResources().getString(R.string.common__connection_error_message_header);
                String dialogMessage = getResources().getString(R.string.common__connection_error_message_text);
                String dialogButtonText = getResources().getString(R.string.common__connection_error_message_reconnect);
                AlertDialog alertDialog = DialogHelper.createSimpleAlertDialog(this, dialogMessage, dialogTitle, dialogButtonText);
                DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, this);
                alertDialog.show();

                // The dialog is only shown; the reconnect starts at once, not on a button press,
                // and the menu items are re-enabled right away.
                SocketAndHTTPCommunicationManager.get().connect();
                super.enableMenuItems();
                return true;

            case R.id.contacts_menu__send_invites:
                String emailSubject = getResources().getString(R.string.invite_friends__email_subject);



                String emailMessage =  getResources().getString(R.string.invite_friends__email_body);
                String localUserEmailGlobal = QLocalUser.getLocalUser().getLocalUserEmail();
                // Both format arguments in the body are filled with the same value, the local
                // user's email.
                String emailMessageWithLocalUserEmail = String.format(emailMessage, localUserEmailGlobal,
                        localUserEmailGlobal);
                final List<String> selectedEmails  = referencedViews.inviteFriendsFragment.getSelectedEmails();
                // Sized to the list so toArray fills this array instead of allocating another.
                String selectedEmailsArray[] = new String[selectedEmails.size()];
                // Every '%@' sequence in the formatted body is also replaced by that email.
                String message = emailMessageWithLocalUserEmail.replace("%@", localUserEmailGlobal);

                // Emitted before the chooser opens, so the statistics request goes out even if the
                // user then cancels or no email app is found.
                sendInviteStatisticsRequest(selectedEmails);

                try {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // This MIME type limits the chooser to apps that handle email messages.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, selectedEmails.toArray(selectedEmailsArray));
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
                    // The body is followed by blank lines and two app-store links, each on its own
                    // line.
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            message + "\n\n" + "\n" + "https://play.google.com/store/apps/details?id=com.example.messenger" + "\n" + "https://itunes.apple.com/app/messenger/id0000000000?mt=8");

                    // Started for a result so that onActivityResult re-enables the menu items when
                    // the chooser returns.
                    InviteFriendsActivity.this.startActivityForResult(Intent.createChooser(emailIntent, getResources().getString(R.string.invite_friends__send_invitation)),
                            SEND_INVITATION_ACTIVITY_ID);

                } catch (ActivityNotFoundException e) {
                    // If no activity can handle the chooser intent, a toast is shown and the menu
                    // responds again, as no result will come back to re-enable it.
                    ToastHelper.showToast(R.string.contacts_drawer__no_email_client, this);
                    super.enableMenuItems();
                }
                return true;

            default:
                return true;
        }
    }

    private void sendInviteStatisticsRequest(final List<String> emails){
        // Addresses are joined with commas, so ["a", "b"] becomes "a,b", sent with a BaseAck
        // tagged USER_INVITE.
        String connectedEmail = TextUtils.join(",", emails);
        SendInvitationStatisticsRequest sendInvitationStatisticsRequest = new SendInvitationStatisticsRequest(connectedEmail);
        SocketObject socketObject = new SocketObject(sendInvitationStatisticsRequest);

        SocketAndHTTPCommunicationManager.get().emit(socketObject, sendInvitationStatisticsRequest.getMethod(), new BaseAck(ApiMethod.USER_INVITE));
    }

    private void showConnectionErrorWarning() {
        // This method and the hide method below set enabled and visible together, so the item is
        // either fully shown or fully hidden.
        referencedViews.connectionErrorMenuItem.setEnabled(true);
        referencedViews.connectionErrorMenuItem.setVisible(true);


    }

    private void hideConnectionErrorWarning() {
        referencedViews.connectionErrorMenuItem.setEnabled(false);
        referencedViews.connectionErrorMenuItem.setVisible(false);
    }

    public String getUsername() {
        AccountManager mAccountManager = AccountManager.get(this);
        // Only the first account of this type is used; its name is split at '@' and the part
        // before it is returned.
        Account[] accounts = mAccountManager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        // Null comes back when there is no account or no second part: "name@host" gives "name",
        // "@host" gives an empty string, and "name@" gives null because split drops the trailing
        // empty part.
        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            String email = possibleEmails.get(0);
            String[] parts = email.split("@");

            if(parts.length > 1) {
                return parts[0];
            }
        }

        return null;
    }

    /**
     * Show or hide the menu item for sending invitations,
     * depending on whether any user emails are selected
     */
    @Override
    public void setEmailList(final List<String> emails) {
        // Only the list's size matters here; the send branch later reads the addresses again from
        // the fragment through getSelectedEmails.
        if (emails.size() != 0) {
            referencedViews.sendEmailInvitationsMenuItem.setEnabled(true);
            referencedViews.sendEmailInvitationsMenuItem.setVisible(true);

        } else {
            referencedViews.sendEmailInvitationsMenuItem.setEnabled(false);
            referencedViews.sendEmailInvitationsMenuItem.setVisible(false);
        }
    }


    /**
     * A dropped socket shows the warning again, whatever its previous state.
     */
    public void onEventMainThread(DisconnectSocketObject disconnectSocketObject) {
        showConnectionErrorWarning();
    }

    public void onEventMainThread(LoginResponse loginResponse){
        // Only a successful login hides the warning; a failed one leaves it as it is.
        if(loginResponse.wasRequestSuccessFull()){
            // hide error connection warning
            hideConnectionErrorWarning();
        }
    }
}
