/*
 * Collects an email address and hands it to the handler for a password-recovery request.
 * modifyViews attaches a click action to the send button. The action validates the text with
 * getEmail, then either calls sendNewPasswordRequest or passes the validation exception to
 * showErrorDialog. The exception types and their messages are shared with RegistrationFragment,
 * and the length bounds with LoginFragment. The fragment keeps no state of its own.
 */
package belrilor.ralvizo.com.belrilor.screens.forgottenPassword;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;
import com.ralvizo.shared.helpers.string_helper.StringHelper;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.login.LoginFragment;
import belrilor.ralvizo.com.belrilor.screens.registration.RegistrationFragment;

public class ForgottenPasswordFragment extends BaseFragment<ForgottenPasswordFragment.State, ForgottenPasswordHandler, ForgottenPasswordFragment.ReferencedViews> {


    /**
     * Kept in a field so the click action can hand its own helper to showErrorDialog and call
     * onActionDone on it.
     */
    private OnClickHelper onSendNewPasswordRequestClick;

    public ForgottenPasswordFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * Checks in a fixed order and throws at the first failure: null or empty text, then a length
     * outside EMAIL__MIN_LENGTH to EMAIL__MAX_LENGTH inclusive, then the address format. So an
     * over-long text with a bad format reports the length error, not the format error. Valid text
     * is returned unchanged, without trimming.
     */
    private String getEmail(String emailString) throws RegistrationFragment.EmptyEmailException, RegistrationFragment.NotValidEmailException, RegistrationFragment.InvalidEmailSizeException {
        if (StringHelper.isNullOrEmpty(emailString)) {
            String emailIsEmptyMessage = activity.getResources().getString(R.string.registration__empty_email);
            throw new RegistrationFragment.EmptyEmailException(emailIsEmptyMessage);
        } else {
            Integer length = emailString.length();
            if (length > LoginFragment.EMAIL__MAX_LENGTH || length < LoginFragment.EMAIL__MIN_LENGTH) {
                // The size message is formatted with the minimum first and the maximum second.
                String sizeException = String.format(activity.getResources().getString(R.string.registration__invalid_email_length), LoginFragment.EMAIL__MIN_LENGTH, LoginFragment.EMAIL__MAX_LENGTH);
                throw new RegistrationFragment.InvalidEmailSizeException(sizeException);
            }
        }
        if (StringHelper.isEmailValid(emailString)) {
            return emailString;
        }

        String emailIsNotValidMessage = activity.getResources().getString(R.string.registration__not_valid_email_format);
        throw new RegistrationFragment.NotValidEmailException(emailIsNotValidMessage);
    }

    @Override
    protected int setFragmentLayout() {
        return R.layout.forgotten_password__fragment_layout;
    }

    /**
     * Empty: the fragment saves and restores nothing across recreation.
     */
    public final class State implements BaseState {

        @Override
        public void saveInstanceState(Bundle out) {

        }

        @Override
        public void restoreInstanceState(Bundle in) {

        }
    }

    public final class ReferencedViews implements BaseReferencedViews {

        private EditText emailTextView;
        private Button sendRequestToNewPasswordButton;

        @Override
        public void referenceViews(View view) {
            emailTextView = (EditText) view.findViewById(R.id.forgotten_password_fragment__login__new_email_ET);
            sendRequestToNewPasswordButton = (Button) view.findViewById(R.id.forgotten_password__fragment__send_password_B);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        @Override
        public void modifyViews(Context context) {
            onSendNewPasswordRequestClick = new OnClickHelper(sendRequestToNewPasswordButton, OnClickHelper.ClickMode.DO_NOTHING, null){
                @Override
                public void executeAction() {
                    String email = emailTextView.getText().toString();
                    try {
                        String correctEmail = getEmail(email);
                        // Only an email that passed every getEmail check reaches the handler.
                        handler.sendNewPasswordRequest(correctEmail);
                    } catch (RegistrationFragment.EmptyEmailException | RegistrationFragment.InvalidEmailSizeException | RegistrationFragment.NotValidEmailException e){
                        handler.showErrorDialog(e, onSendNewPasswordRequestClick);
                    }
                    // Reached after both the success branch and the validation-failure branch.
                    onSendNewPasswordRequestClick.onActionDone();
                }
            };
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

}
