/*
 * Hosts the PIN creation screen for one registered user, whose email arrives in the launching
 * intent. The base class is given a Parameters object that reads the email from the extras, and
 * initiateState copies it into State. The class implements PinCreationHandler, the interface
 * PinCreationFragment's submit action calls. savePin stores the PIN under that email through
 * QLocalUser, opens GenerateKeysActivity and closes this screen. The remaining overrides turn off
 * or leave empty the toolbar, drawer, menu, add button and back press that the base class offers.
 */
package belrilor.ralvizo.com.belrilor.screens.pin.pinCreation;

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

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.generateKey.GenerateKeysActivity;

public class PinCreationActivity extends SCActivity<PinCreationActivity.State, PinCreationActivity.Parameters,
        PinCreationActivity.ReferencedViews> implements PinCreationHandler {

    /**
     * Call the activity to the screen.
     *
     * @param context Activity which calls PinCreationActivity.
     * @param userEmailForCreatePin String which contains registered user's email.
     */
    public static void startActivity(Context context, String userEmailForCreatePin) {
        // The email goes under the same extras key that Parameters.load reads, so the two
        // constants must stay in step.
        Intent intent = new Intent(context, PinCreationActivity.class);
        intent.putExtra(Parameters.REGISTERED_USER_EMAIL_EXTRAS_KEY, userEmailForCreatePin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The following methods are not used here, but the parent class requires them.
     */
    @Override
    protected boolean enableAddButton() {
        return false;
    }

    @Override
    protected void onApplicationMinimize() {
    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {return false;}

    @Override
    protected Integer setAddButtonContentDescription() {return null; }

    @Override
    protected ColorStateList setAddButtonBackground() { return null; }

    @Override
    protected void onApplicationMaximize() {
    }

    @Override
    protected String setActivityTitle() {return null;}

    @Override
    protected boolean isBackPressEnabled() {
        // Returns false, so the base class is told back press is not enabled on this screen.
        return false;
    }

    @Override
    protected PinCreationActivity.Parameters initiateParameters() {
        return new PinCreationActivity.Parameters();
    }

    @Override
    protected PinCreationActivity.State initiateState(PinCreationActivity.Parameters parameters) {
        // Only the email read by Parameters reaches State, so State holds whatever was passed to
        // startActivity, or null if the extra was absent.
        return new PinCreationActivity.State(parameters.userEmail);
    }

    @Override
    protected PinCreationActivity.ReferencedViews initiateReferencedViews() {
        return new PinCreationActivity.ReferencedViews();
    }

    @Override
    protected Integer setActivityLayout() {
        return R.layout.pin_creation__activity_layout;
    }

    @Override
    protected Integer setAddButtonContentDrawable() {return null; }

    @Override
    protected void setDrawer(DrawerLayout drawer) { }

    @Override
    protected Integer setToolbarId() {return null;}

    @Override
    protected Integer setMenuLayout() {return null;}

    @Override
    protected Integer setDrawerId() {return null;}

    /**
     * Save entered PIN for selected user, and starting next activity : {@link GenerateKeysActivity}
     * @param PIN String which contains entered PIN.
     */
    @Override
    public void savePin(String PIN) {
        // The PIN is filed under the email held in state, so a null email here means no user the
        // call can match.
        QLocalUser.updatePIN(state.userEmail, PIN);

        // finish runs after the next activity starts, so this screen leaves the back stack once a
        // PIN is saved.
        GenerateKeysActivity.startActivity(PinCreationActivity.this);
        finish();
    }

    public final class State implements BaseState {

        /**
         * Bundle key for the email when the instance state is saved.
         */
        public static final String REGISTERED_USER_EMAIL_BUNDLE_KEY = "REGISTERED_USER_PIN_BUNDLE_KEY";

        private String userEmail = null;

        public State(String userEmail) {
            this.userEmail = userEmail;
        }

        @Override
        public void saveInstanceState(Bundle state) {
            // Writes the current email into the outgoing bundle under
            // REGISTERED_USER_EMAIL_BUNDLE_KEY.
            state.putString(REGISTERED_USER_EMAIL_BUNDLE_KEY, userEmail);
        }

        @Override
        public void restoreInstanceState(Bundle savedState) {
            savedState.putString(REGISTERED_USER_EMAIL_BUNDLE_KEY, userEmail);
        }
    }

    public final class Parameters implements BaseParameters {

        /**
         * Shared by startActivity, which writes the extra, and load, which reads it.
         */
        public static final String REGISTERED_USER_EMAIL_EXTRAS_KEY = "REGISTERED_USER_PIN_EXTRAS_KEY";

        private String userEmail = null;

        @Override
        public void load(Bundle extras) {
            // Bundle.getString returns null when the key is missing, leaving userEmail null.
            userEmail = extras.getString(REGISTERED_USER_EMAIL_EXTRAS_KEY);
        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        @Override
        public void referenceFragments(FragmentManager fragmentManager) { }

        @Override
        public void modifyFragments(Context context) { }

        @Override
        public void referenceViews(View rootView) { }

        @Override
        public void modifyViews(Context context) { }

    }
}
