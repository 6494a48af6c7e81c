/*
 * Choice screen with two buttons that open LoginActivity or RegistrationActivity. referenceViews
 * binds both buttons. modifyViews then wraps each one in an OnClickHelper whose action starts the
 * target activity with the Context handed to modifyViews. Each action calls onActionDone right
 * after starting its activity, unlike the login form, which waits for onResume. State saves and
 * restores a single password string under a fixed bundle key.
 */
package belrilor.ralvizo.com.belrilor.screens.loginRegistration;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;
import belrilor.ralvizo.com.belrilor.screens.registration.RegistrationActivity;

public class LoginRegistrationFragment extends BaseFragment<LoginRegistrationFragment.State, LoginRegistrationHandler, LoginRegistrationFragment.ReferencedViews> {


    private OnClickHelper onLoginButtonClick;
    private OnClickHelper onRegistrationClick;

    @Override
    protected State initiateState() {
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected int setFragmentLayout() {
        return R.layout.login_registration__fragment_layout;
    }

    /**
     * Same shape as the login fragment's State: one password string round-tripped through the
     * saved-instance Bundle.
     */
    public final class State implements BaseState {

        private static final String LOCAL_USER_PASSWORD_BUNDLE_KEY = "LOCAL_USER_PASSWORD_BUNDLE_KEY";

        private String localUserPassword;

        public void saveInstanceState(Bundle savedInstanceState) {
            savedInstanceState.putString(LOCAL_USER_PASSWORD_BUNDLE_KEY, localUserPassword);
        }

        public void restoreInstanceState(Bundle savedInstanceState) {
            localUserPassword = savedInstanceState.getString(LOCAL_USER_PASSWORD_BUNDLE_KEY);
        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        private Button loginButton;
        private Button registrationButton;

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void referenceViews(View view) {
            // These lookups must run before modifyViews, which wraps the buttons. findViewById
            // returns null for an id missing from the layout.
            loginButton = (Button) view.findViewById(R.id.login_registration_fragment__login_B);
            registrationButton = (Button) view.findViewById(R.id.login_registration_fragment__registration_B);
        }

        @Override
        public void modifyViews(Context context) {
            // The context parameter is captured by the anonymous helper and used later, at click
            // time, to launch LoginActivity.
            onLoginButtonClick = new OnClickHelper(loginButton, OnClickHelper.ClickMode.DISABLE, null) {
                @Override
                public void executeAction() {
                    LoginActivity.startActivity(context);
                    // Released as soon as startActivity returns rather than when this screen
                    // resumes.
                    onLoginButtonClick.onActionDone();
                }
            };
            onRegistrationClick = new OnClickHelper(registrationButton, OnClickHelper.ClickMode.DISABLE, null) {
                @Override
                public void executeAction() {
                    RegistrationActivity.startActivity(context);
                    onRegistrationClick.onActionDone();
                }
            };
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }
}
