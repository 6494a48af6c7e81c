/*
 * Login form screen that reads an email and password, checks each against length and format rules,
 * and passes valid credentials to a LoginHandler. referenceViews binds the form views. modifyViews
 * then wraps the login button and the two text links in OnClickHelper actions that call the
 * handler. A failed check raises one of the RegistrationFragment exceptions, and its localized
 * message is shown through handler.showErrorDialog. The last accepted password is kept in State,
 * so it survives the fragment being recreated and can be read back with getPassword().
 */
package belrilor.ralvizo.com.belrilor.screens.login;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;
import com.ralvizo.shared.helpers.string_helper.StringHelper;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.registration.RegistrationFragment;

public class LoginFragment extends BaseFragment<LoginFragment.State, LoginHandler, LoginFragment.ReferencedViews> {

    /**
     * Inclusive password length bounds: 4 and 50 characters pass, 3 or 51 fail. Both values are
     * also formatted into the length error message.
     */
    public static final Integer PASSWORD__MIN_LENGTH = 4;
    public static final Integer PASSWORD__MAX_LENGTH = 50;

    /**
     * Inclusive email length bounds. They are checked before the email format, so a short address
     * such as "a@b" (3 characters) reports a size error rather than a format error.
     */
    public static final Integer EMAIL__MIN_LENGTH = 5;
    public static final Integer EMAIL__MAX_LENGTH = 50;

    /**
     * The click helpers are created in modifyViews and stay null until then. onResume dereferences
     * two of them, so modifyViews must have run before the fragment resumes.
     */
    private OnClickHelper onLoginButtonClick;
    private OnClickHelper onForgottenPasswordClick;
    private OnClickHelper onRegistrationClick;

    /**
     * The forgotten-password and registration actions only open another screen and never call
     * onActionDone themselves. Their helpers are released here when the user comes back to this
     * fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        onForgottenPasswordClick.onActionDone();
        onRegistrationClick.onActionDone();
    }

    @Override
    protected State initiateState() {
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    /**
     * Returns the password last accepted by the login button, or the value restored from the
     * bundle. It is null if neither has happened.
     */
    public String getPassword(){
        return state.localUserPassword;
    }

    /**
     * Checks a raw password for null or empty first, then for a length outside 4..50, and returns
     * the input unchanged if both pass. Error messages come from string resources, so activity
     * must be non-null when this runs.
     */
    private String getPassword(String password) throws RegistrationFragment.EmptyPasswordException, RegistrationFragment.InvalidPasswordSizeException {
        if(StringHelper.isNullOrEmpty(password)){
            String message = activity.getResources().getString(R.string.registration__empty_password);
            throw new RegistrationFragment.EmptyPasswordException(message);
        }
        Integer passwordLength = password.length();
        if(passwordLength > PASSWORD__MAX_LENGTH  || passwordLength < PASSWORD__MIN_LENGTH){
            // The resource string is a format pattern filled with the bounds, here 4 and 50.
            String message = String.format(activity.getResources().getString(R.string.registration__invalid_password_length), PASSWORD__MIN_LENGTH, PASSWORD__MAX_LENGTH);
            throw new RegistrationFragment.InvalidPasswordSizeException(message);
        }
        return password;
    }

    /**
     * Checks an email in three steps and stops at the first failure: empty, then length outside
     * 5..50, then StringHelper.isEmailValid. For example, a 60-character address fails on size and
     * the format check never runs.
     */
    private String getEmail(String email) throws RegistrationFragment.EmptyEmailException, RegistrationFragment.NotValidEmailException, RegistrationFragment.InvalidEmailSizeException {
        if(StringHelper.isNullOrEmpty(email)){
            String message = activity.getResources().getString(R.string.registration__empty_email);
            throw new RegistrationFragment.EmptyEmailException(message);
        }
        Integer emailLength = email.length();
        if(emailLength > EMAIL__MAX_LENGTH  || emailLength < EMAIL__MIN_LENGTH){
            String message = String.format(activity.getResources().getString(R.string.registration__invalid_email_length), EMAIL__MIN_LENGTH, EMAIL__MAX_LENGTH);
            throw new RegistrationFragment.InvalidEmailSizeException(message);
        }
        if(!StringHelper.isEmailValid(email)){
            String message = activity.getResources().getString(R.string.registration__not_valid_email_format);
            throw new RegistrationFragment.NotValidEmailException(message);
        }
        return email;
    }

    @Override
    protected int setFragmentLayout() {
        return R.layout.login__fragment_layout;
    }

    /**
     * Holds only the validated password, written to and read from the saved-instance Bundle under
     * a fixed key.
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

        private TextView forgottenPasswordTextView;
        private TextView registrationTextView;
        private Button loginButton;
        private EditText emailEditText;
        private EditText passwordEditText;

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void referenceViews(View view) {
            emailEditText = (EditText) view.findViewById(R.id.fragment_login__email_ET);
            passwordEditText = (EditText) view.findViewById(R.id.fragment_login__password_ET);
            loginButton = (Button) view.findViewById(R.id.login_fragment__login_B);
            forgottenPasswordTextView = (TextView) view.findViewById(R.id.login_fragment__forgotten_TV);
            registrationTextView = (TextView) view.findViewById(R.id.login_fragment__registration_TV);
        }

        @Override
        public void modifyViews(Context context) {
            // The email is validated before the password, so when both are invalid only the email
            // error reaches the dialog.
            onLoginButtonClick = new OnClickHelper(loginButton, OnClickHelper.ClickMode.DISABLE, null) {
                @Override
                public void executeAction() {
                    String email = referencedViews.emailEditText.getText().toString();
                    String password = referencedViews.passwordEditText.getText().toString();

                    try {
                        email = getEmail(email);
                        // Assigned only after validation succeeds. If getPassword throws, the
                        // previously stored password is kept.
                        state.localUserPassword = getPassword(password);
                        handler.sendLoginRequest(email, state.localUserPassword);
                    } catch (RegistrationFragment.EmptyEmailException | RegistrationFragment.InvalidEmailSizeException | RegistrationFragment.NotValidEmailException | RegistrationFragment.EmptyPasswordException | RegistrationFragment.InvalidPasswordSizeException emailException) {
                        onLoginButtonClick.onActionDone();
                        handler.showErrorDialog(emailException, onLoginButtonClick);
                    }
                    // Also runs after a successful sendLoginRequest call returns.
                    onLoginButtonClick.onActionDone();
                }
            };

            // Opens the forgotten-password screen. onActionDone for this helper is called from
            // onResume, not here.
            onForgottenPasswordClick = new OnClickHelper(forgottenPasswordTextView, OnClickHelper.ClickMode.DISABLE, null) {
                @Override
                public void executeAction() {
                    handler.startForgottenPasswordActivity();
                }
            };

            onRegistrationClick = new OnClickHelper(registrationTextView, OnClickHelper.ClickMode.DISABLE, null) {
                @Override
                public void executeAction() {
                    handler.startRegistrationActivity();
                }
            };
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }
}
