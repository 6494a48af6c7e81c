/*
 * Entry screen that hosts LoginRegistrationFragment and forwards straight to LoginActivity when a
 * local login already exists. Callers start it through one of three startActivity overloads, which
 * may add a file path or a startup mode to the Intent extras. Parameters reads those extras, and
 * State copies them, then saves and restores them across recreation. In the modifyFragments hook,
 * the activity checks for both database files and a stored user with password and PIN. If all
 * three hold, it starts LoginActivity with the saved file name and finishes itself. Most other
 * overrides return null or false for the title, menu, drawer, toolbar and add-button hooks.
 */
package belrilor.ralvizo.com.belrilor.screens.loginRegistration;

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
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;

public class LoginRegistrationActivity extends SCActivity<LoginRegistrationActivity.State, LoginRegistrationActivity.Parameters, LoginRegistrationActivity.ReferencedViews> implements LoginRegistrationHandler {

    /**
     * Puts neither the file path nor the startup mode extra into the Intent.
     */
    public static void  startActivity(Context context) {
        Intent launchActivity = new Intent(context, LoginRegistrationActivity.class);
        context.startActivity(launchActivity);
    }
    /**
     * Sets only the file path extra. If the user is already logged in, it is later handed to
     * LoginActivity through State.fileName.
     */
    public static void  startActivity(String filePath,Context context) {
        Intent launchActivity = new Intent(context, LoginRegistrationActivity.class);
        launchActivity.putExtra(Parameters.FILE_PATH__EXTRAS_KEY, filePath);
        context.startActivity(launchActivity);
    }

    /**
     * Sets only the startup mode extra, so the file path extra is absent.
     */
    public static void startActivity(Context context, int appStartupMode) {
        Intent launchActivity = new Intent(context, LoginRegistrationActivity.class);
        launchActivity.putExtra(Parameters.STARTUP_MODE_EXTRAS_KEY, appStartupMode);
        context.startActivity(launchActivity);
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
        return R.layout.login_registration__activity_layout;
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
    protected void onApplicationMinimize() {

    }

    @Override
    protected void onApplicationMaximize() {

    }

    /**
     * Add button disabled; the background, drawable and description hooks below return null to
     * match.
     */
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

    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        return false;
    }

    /**
     * True only when chat.db and database.db both exist in the app's internal folder and
     * QLocalUser reports at least one user with both a password and a PIN. All three checks run
     * before being combined, so the user query runs even when a file is missing.
     */
    private boolean userIsLoggedInDatabase() {
        boolean chatDatabaseFileExistsInApplicationDirectory = FileSystemHelper.fileExistsInInternalApplicationFolder("chat.db", this);
        boolean databaseFileExistsInApplicationDirectory = FileSystemHelper.fileExistsInInternalApplicationFolder("database.db", this);
        boolean atLeastOneUserLoggedInDatabase = QLocalUser.existAtLeastOneUserWithPasswordAndPin();
        return chatDatabaseFileExistsInApplicationDirectory && databaseFileExistsInApplicationDirectory && atLeastOneUserLoggedInDatabase;
    }

    /**
     * Forwards the file name held in State, taken from the Intent or a restored bundle, to
     * LoginActivity. finish() then removes this screen from the back stack.
     */
    private void startLoginActivity() {
        LoginActivity.startActivity(state.fileName, this);
        finish();
    }

    @Override
    protected Integer setMenuLayout() {
        return null;
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawerView) {

    }

    @Override
    protected Integer setToolbarId() {
        return null;
    }

    /**
     * Takes mode and file name from Parameters at construction. The user name and password fields
     * start null and are only filled by restoreInstanceState.
     */
    public final class State implements BaseState {

        public static final String STARTUP_MODE_BUNDLE_KEY = "STARTUP_MODE_BUNDLE_KEY";
        public static final String USER_NAME_FROM_USER_BUNDLE_KEY = "USER_NAME_FROM_USER_BUNDLE_KEY";
        public static final String PASSWORD_FROM_USER_BUNDLE_KEY = "PASSWORD_FROM_USER_BUNDLE_KEY";
        public static final String FILE_NAME__BUNDLE_KEY = "FILE_NAME__BUNDLE_KEY";

        int mode = 0;
        private String nameFromUser;
        private String passwordFromUser;
        private String fileName;

        public State(Parameters parameters) {
            this.mode = parameters.mode;
            this.fileName= parameters.filePath;
        }

        /**
         * Mode is always written, but the string fields only when non-null. Bundle.getString
         * returns null for an absent key, so a null field round-trips unchanged.
         */
        @Override
        public void saveInstanceState(Bundle savedInstanceState) {
            savedInstanceState.putInt(STARTUP_MODE_BUNDLE_KEY, mode);
            if(fileName != null){
                savedInstanceState.putString(FILE_NAME__BUNDLE_KEY, fileName);
            }
            if (nameFromUser != null) {
                savedInstanceState.putString(USER_NAME_FROM_USER_BUNDLE_KEY, nameFromUser);
            }
            if (passwordFromUser != null) {
                savedInstanceState.putString(PASSWORD_FROM_USER_BUNDLE_KEY, passwordFromUser);
            }
        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {
            this.mode = savedInstanceState.getInt(STARTUP_MODE_BUNDLE_KEY);
            this.nameFromUser = savedInstanceState.getString(USER_NAME_FROM_USER_BUNDLE_KEY);
            this.passwordFromUser = savedInstanceState.getString(PASSWORD_FROM_USER_BUNDLE_KEY);
            this.fileName = savedInstanceState.getString(FILE_NAME__BUNDLE_KEY);
        }
    }

    /**
     * Reads the extras written by the startActivity overloads. Bundle.getInt gives 0 and getString
     * gives null for a key the caller did not put, for example when started with no extras.
     */
    public final class Parameters implements BaseParameters {

        private static final String STARTUP_MODE_EXTRAS_KEY = "STARTUP_MODE_EXTRAS_KEY";
        private static final String FILE_PATH__EXTRAS_KEY = "FILE_PATH__EXTRAS_KEY";

        int mode = 0;
        private String filePath;

        @Override
        public void load(Bundle parameters) {
            this.mode = parameters.getInt(STARTUP_MODE_EXTRAS_KEY);
            this.filePath = parameters.getString(FILE_PATH__EXTRAS_KEY);
        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        private LoginRegistrationFragment loginRegistrationFragment;

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {
            // Found by id in the FragmentManager; the cast fails if that id holds a different
            // fragment type.
            loginRegistrationFragment = (LoginRegistrationFragment) fragmentManager.findFragmentById(R.id.login_registration_fragment);
        }

        @Override
        public void referenceViews(View view) {

        }

        @Override
        public void modifyViews(Context context) {

        }

        /**
         * With a stored login, the user skips the choice screen and goes straight to
         * LoginActivity; otherwise the fragment's buttons stay on screen.
         */
        @Override
        public void modifyFragments(Context context) {
            if (userIsLoggedInDatabase()) {
                startLoginActivity();
            }
        }
    }
}
