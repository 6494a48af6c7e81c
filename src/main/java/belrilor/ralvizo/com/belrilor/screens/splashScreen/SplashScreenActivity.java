/*
 * Entry screen that decides where the app goes at launch, driven by the launching Intent. A true
 * RINGING_OUTSIDE_APPLICATION__BUNDLE_KEY extra jumps straight to the contact list, and an
 * ACTION_SEND share goes to login registration with the shared file's path. Any other launch stays
 * on the splash layout until the splash fragment's timer calls onSplashScreenTimeFinished, which
 * opens login registration without a path. Every exit path finishes this activity. The window
 * flags keep the screen visible over the lock screen the whole time.
 */
package belrilor.ralvizo.com.belrilor.screens.splashScreen;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.UriHelper;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.SCActivity;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;
import belrilor.ralvizo.com.belrilor.screens.loginRegistration.LoginRegistrationActivity;

public class SplashScreenActivity extends SCActivity<SplashScreenActivity.State, SplashScreenActivity.Parameters, SplashScreenActivity.ReferencedViews> implements SplashScreenHandler {

    /**
     * Boolean extra. When it is true, onCreate goes directly to the contact list and skips both
     * the share handling and the timed splash.
     */
    public static final String RINGING_OUTSIDE_APPLICATION__BUNDLE_KEY = "RINGING_OUTSIDE_APPLICATION__BUNDLE_KEY";

    /**
     * Sends no action, type or extras, so neither branch in onCreate matches and the screen waits
     * for the fragment's timer.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SplashScreenActivity.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks the window to dismiss the keyguard, show over the lock screen, turn the screen on
        // and keep it on. onCreate adds the same flags. addFlags only ORs bits in, so adding them
        // twice changes nothing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        boolean openedFromOutside = false;
        // If the extra is absent the value defaults to false, so an ordinary launch never takes
        // the ringing branch.
        boolean ringingOutsideApplication = intent.getBooleanExtra(RINGING_OUTSIDE_APPLICATION__BUNDLE_KEY, false);

        // Only a share action that carries a MIME type counts as an outside launch. A share with a
        // null type, or any other action, falls through to the timed path.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            openedFromOutside = true;
        }

        // The ringing check comes first, so it wins even when the same Intent is also a share.
        if (ringingOutsideApplication) {
            ContactListActivity.startActivity(this, true);
            finish();
        } else if (openedFromOutside) {
            // The shared content's Uri is turned into a file path by UriHelper. If that path comes
            // back null, runLoginRegistrationActivity picks the variant without a path.
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            String filePath = UriHelper.getPath(this, uri);
            runLoginRegistrationActivity(filePath);
        }
    }

    @Override
    protected void onApplicationMaximize() {
        LoginActivity.startActivity(this, 1);
    }

    @Override
    protected void onApplicationMinimize() {

    }

    @Override
    protected boolean onMenuItemClickHandling(MenuItem item) {
        return false;
    }

    @Override
    protected String setActivityTitle() {
        return null;
    }

    @Override
    protected Integer setActivityLayout() {
        return R.layout.splash_screen__activity_layout;
    }

    @Override
    protected State initiateState(Parameters parameters) {
        return new State();
    }

    @Override
    protected Parameters initiateParameters() {
        return new Parameters();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected Integer setToolbarId() {
        return null;
    }

    @Override
    protected Integer setDrawerId() {
        return null;
    }

    @Override
    protected void setDrawer(DrawerLayout drawerLayout) {

    }

    @Override
    protected Integer setMenuLayout() {
        return null;
    }

    @Override
    protected Integer setAddButtonContentDrawable() {
        return null;
    }

    @Override
    protected ColorStateList setAddButtonBackground() {
        return null;
    }

    @Override
    protected Integer setAddButtonContentDescription() {
        return null;
    }

    /**
     * Callback from the splash fragment when its delay loader delivers a result. It passes no
     * path, so the plain login registration start is used.
     */
    @Override
    public void onSplashScreenTimeFinished() {
        runLoginRegistrationActivity(null);
    }

    /**
     * Both branches end with finish(), so this screen is gone once the next one starts. The caller
     * chooses between a shared file path and null.
     */
    private void runLoginRegistrationActivity(String filePath) {
        if (filePath == null) {
            LoginRegistrationActivity.startActivity(SplashScreenActivity.this);
        } else {
            LoginRegistrationActivity.startActivity(filePath, SplashScreenActivity.this);
        }

        SplashScreenActivity.this.finish();
    }

    @Override
    protected boolean enableAddButton() {
        return false;
    }

    /**
     * The splash layout needs no view or fragment references, so every hook here is empty.
     */
    public final class ReferencedViews implements BaseReferencedViews {
        @Override
        public void referenceViews(View windowView) {

        }

        @Override
        public void modifyViews(Context context) {

        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    /**
     * The screen reads no launch parameters through the base class; the Intent extras are read
     * directly in onCreate instead.
     */
    public final class Parameters implements BaseParameters {
        @Override
        public void load(Bundle extras) {
        }
    }

    /**
     * Nothing survives recreation. Both bundle hooks are empty, so a recreated splash starts
     * fresh.
     */
    public final class State implements BaseState {

        //region Restore and save state bundle
        public State() {
        }

        @Override
        public void restoreInstanceState(Bundle inState) {
        }

        @Override
        public void saveInstanceState(Bundle outState) {
        }
        //endregion
    }
}
