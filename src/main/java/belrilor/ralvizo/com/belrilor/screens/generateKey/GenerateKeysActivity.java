/*
 * Runs the key-generation screen's exit step: it inflates generate_pin__activity_layout and
 * implements GenerateKeysHandler, whose onGenerateKeyFinish ends the flow. When called, it reads
 * the local user's visibility flag and the saved session token, emits a change-profile request
 * through the socket manager, then opens the contact list and finishes itself. It keeps no views,
 * saved state or launch parameters of its own. Its menu, title, toolbar, drawer and add-button
 * hooks return null or false.
 */
package belrilor.ralvizo.com.belrilor.screens.generateKey;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.SharedPreferencesHelper;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.ChangeProfileRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;

public class GenerateKeysActivity extends SCActivity<GenerateKeysActivity.State, GenerateKeysActivity.Parameters,
        GenerateKeysActivity.ReferencedViews> implements GenerateKeysHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The minimize hook does nothing, but this one opens LoginActivity with the argument 1 and
     * does not call finish, so this screen stays beneath the login screen.
     */
    @Override
    protected void onApplicationMaximize() {
        LoginActivity.startActivity(this, 1);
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
        return R.layout.generate_pin__activity_layout;
    }

    @Override
    public void onGenerateKeyFinish() {
        // The request carries the visibility flag already stored for the local user, read fresh at
        // this moment.
        Boolean visible = QLocalUser.getLocalUser().isLocalUserVisible();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // If no token was saved, the request carries the empty default.
        String userToken = sharedPreferences.getString(SharedPreferencesHelper.TOKEN, "");

        ChangeProfileRequest changeProfileRequest = new ChangeProfileRequest(visible, userToken);
        SocketObject socketChangeProfile = new SocketObject(changeProfileRequest);
        // The BaseAck is tagged CHANGE_PROFILE_REQUEST; nothing here reads its outcome, so
        // navigation below follows the emit at once.
        SocketAndHTTPCommunicationManager.get().emit(socketChangeProfile, changeProfileRequest.getMethod(), new BaseAck(ApiMethod.CHANGE_PROFILE_REQUEST));

        // finish removes this screen from the back stack, so going back from the contact list does
        // not return to key generation; the false argument is interpreted by ContactListActivity.
        ContactListActivity.startActivity(this, false);
        finish();
    }

    /**
     * The activity references no views or fragments of its own; every callback here is empty.
     */
    public final class ReferencedViews implements BaseReferencedViews {

        @Override
        public void referenceViews(View rootView) {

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

    /**
     * Nothing is saved across recreation at this level; the generated flag lives in
     * GenerateKeysFragment.State.
     */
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

    /**
     * Starts the screen with no extras, matching the empty Parameters.load.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GenerateKeysActivity.class);
        context.startActivity(intent);
    }

    /**
     * No menu item is handled here, and the hooks below return null or false for the menu, title,
     * toolbar, drawer and add button.
     */
    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        return false;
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
    protected Integer setToolbarId() {
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawer) {

    }

    @Override
    protected Integer setDrawerId() {
        return null;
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
}
