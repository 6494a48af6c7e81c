/*
 * Validates the registration form and passes the outcome to a RegistrationHandler. ReferencedViews
 * binds the email, password and repeat-password fields, the submit button and the licence
 * checkbox, then in modifyViews wraps the button in an OnClickHelper whose executeAction reads the
 * fields and runs getEmail, getPassword and userConfirmedLicenceAgreements in that order. Each
 * check throws its own checked exception carrying a localized message; the first failure stops the
 * chain and goes to handler.showErrorDialog, otherwise handler.sendRegistrationRequest receives
 * the email and password. Length bounds come from LoginFragment's constants.
 */
package belrilor.ralvizo.com.belrilor.screens.registration;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;
import com.ralvizo.shared.helpers.string_helper.StringHelper;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.login.LoginFragment;

public class RegistrationFragment extends BaseFragment<RegistrationFragment.State, RegistrationHandler, RegistrationFragment.ReferencedViews> {

    /**
     * Assigned in modifyViews and null before that; the click action passes it to showErrorDialog
     * and calls onActionDone on it after each attempt.
     */
    private OnClickHelper onSubmitClickHelper;

    /*

    LIFE CYCLE METHODS

     */

    @Override
    public void onResume() {
        super.onResume();
    }

    /*

    TEXT VALIDATION METHODS

     */
    private String getPassword(String password, String repeatedPassword) throws EmptyPasswordException, NotMatchingPasswordException, InvalidPasswordSizeException {
        String errorMessage;

        // A null or empty value in either field fails here, before matching or length are checked.
        if(StringHelper.isNullOrEmpty(password) || StringHelper.isNullOrEmpty(repeatedPassword)){
            errorMessage = activity.getResources().getString(R.string.registration__empty_password);
            throw new EmptyPasswordException(errorMessage);
        }

        // Compared before the length check, so password "abc" with repeat "abd" reports the
        // mismatch even when "abc" is also too short.
        if(!password.equals(repeatedPassword)){
            errorMessage = activity.getResources().getString(R.string.registration__not_matching_passwords);
            throw new NotMatchingPasswordException(errorMessage);
        }

        Integer passwordLength = password.length();
        // Both bounds are inclusive: a length equal to PASSWORD__MIN_LENGTH or
        // PASSWORD__MAX_LENGTH passes. The message format receives the minimum first, then the
        // maximum.
        if(passwordLength>LoginFragment.PASSWORD__MAX_LENGTH || passwordLength<LoginFragment.PASSWORD__MIN_LENGTH){
            errorMessage = String.format(activity.getResources().getString(R.string.registration__invalid_password_length), LoginFragment.PASSWORD__MIN_LENGTH, LoginFragment.PASSWORD__MAX_LENGTH);
            throw new InvalidPasswordSizeException(errorMessage);
        }

        return password;
    }

    private String getEmail(String email) throws EmptyEmailException, NotValidEmailException, InvalidEmailSizeException {
        String errorMessage;

        if(StringHelper.isNullOrEmpty(email)){
            errorMessage = activity.getResources().getString(R.string.registration__empty_email);
            throw new EmptyEmailException(errorMessage);
        }

        Integer emailLength = email.length();
        // Length is checked before format, so an over-long address reports the size error even if
        // its format is also invalid; bounds are inclusive, as for passwords.
        if(emailLength>LoginFragment.EMAIL__MAX_LENGTH || emailLength<LoginFragment.EMAIL__MIN_LENGTH){
            errorMessage = String.format(activity.getResources().getString(R.string.registration__invalid_email_length), LoginFragment.EMAIL__MIN_LENGTH, LoginFragment.EMAIL__MAX_LENGTH);
            throw new InvalidEmailSizeException(errorMessage);
        }

        // Format is judged by StringHelper.isEmailValid alone; this is the last email check.
        if(!StringHelper.isEmailValid(email)){
            errorMessage = activity.getResources().getString(R.string.registration__not_valid_email_format);
            throw new NotValidEmailException(errorMessage);
        }

        return email;
    }

    private Boolean userConfirmedLicenceAgreements(Boolean licenceAgreementAccepted) throws TermsAndConditionsAreNotAcceptedException {
        String errorMessage;

        // The value comes from isChecked() at the only call site; when this returns, the result is
        // always true, and the caller ignores it.
        if(!licenceAgreementAccepted){
            errorMessage = activity.getResources().getString(R.string.registration__licence_terms_are_not_accepted);
            throw new TermsAndConditionsAreNotAcceptedException(errorMessage);
        }

        return licenceAgreementAccepted;
    }

    /*

    INITIALIZATION METHODS

     */

    @Override
    protected int setFragmentLayout() {
        return R.layout.registration__fragment_layout;
    }

    @Override
    protected State initiateState() {
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }


    /*

    INNER CLASSES

     */

    public final class State implements BaseState{
        @Override
        public void saveInstanceState(Bundle bundle) {

        }

        @Override
        public void restoreInstanceState(Bundle bundle) {
        }
    }

    public final class ReferencedViews implements BaseReferencedViews{
        private EditText emailTextView;
        private EditText passwordTextView;
        private EditText repeatedPasswordTextView;
        private Button sendRegistrationRequestButton;
        private CheckBox licenceAgreementCheckBox;

        @Override
        public void referenceViews(View view) {
            // Each cast assumes the layout's view with that id has the matching widget type; any
            // other type throws ClassCastException here.
            emailTextView = (EditText) view.findViewById(R.id.fragment_registration__email_ET);
            passwordTextView = (EditText) view.findViewById(R.id.fragment_registration__password_ET);
            repeatedPasswordTextView = (EditText) view.findViewById(R.id.fragment_registration__repeat_password_ET);
            sendRegistrationRequestButton = (Button) view.findViewById(R.id.fragment_registration__submit_B);
            licenceAgreementCheckBox = (CheckBox) view.findViewById(R.id.fragment_registration__accept_licence_agreement_CHB);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {}

        @Override
        public void modifyViews(Context context) {
            // Built here, after referenceViews, because it needs sendRegistrationRequestButton to
            // be set; executeAction holds the whole submit logic.
            onSubmitClickHelper = new OnClickHelper(sendRegistrationRequestButton, OnClickHelper.ClickMode.DO_NOTHING, null) {
                @Override
                public void executeAction() {
                    String email = referencedViews.emailTextView.getText().toString();
                    String password = referencedViews.passwordTextView.getText().toString();
                    String repeatedPassword = referencedViews.repeatedPasswordTextView.getText().toString();
                    Boolean licenceAgreementAccepted = referencedViews.licenceAgreementCheckBox.isChecked();

                    // Checks run email, then password, then licence; the first throw skips the
                    // later checks and the send, so one click shows at most one error dialog.
                    try {
                        email = getEmail(email);
                        password = getPassword(password, repeatedPassword);
                        userConfirmedLicenceAgreements(licenceAgreementAccepted);

                        // Reached only when all three checks pass; the email and password passed
                        // on are the strings read from the fields.
                        handler.sendRegistrationRequest(email, password);
                    } catch (EmptyEmailException | InvalidEmailSizeException | NotValidEmailException | EmptyPasswordException | NotMatchingPasswordException | InvalidPasswordSizeException | TermsAndConditionsAreNotAcceptedException e) {
                        handler.showErrorDialog(e, onSubmitClickHelper);
                    }
                    // Runs after both the send and the error path; on the error path
                    // showErrorDialog has already called onActionDone on this helper as well.
                    onSubmitClickHelper.onActionDone();
                }
            };
        }

        @Override
        public void modifyFragments(Context context) {}
    }

    /**
     * Each exception type only carries the localized message built by the validator that throws
     * it; the submit action catches all seven types in one multi-catch and shows that message.
     */
    public static final class EmptyEmailException extends Exception {
        public EmptyEmailException(String message) {
            super(message);
        }
    }

    public static final class NotValidEmailException extends Exception {
        public NotValidEmailException(String message) {
            super(message);
        }
    }

    public static final class EmptyPasswordException extends Exception {
        public EmptyPasswordException(String message) {
            super(message);
        }
    }

    public static final class NotMatchingPasswordException extends Exception {
        public NotMatchingPasswordException(String message) {
            super(message);
        }
    }

    public static final class InvalidEmailSizeException extends Exception {
        public InvalidEmailSizeException(String message) {
            super(message);
        }
    }

    public static final class InvalidPasswordSizeException extends Exception {
        public InvalidPasswordSizeException(String message) {
            super(message);
        }
    }

    public static final class TermsAndConditionsAreNotAcceptedException extends Exception {
        public TermsAndConditionsAreNotAcceptedException(String message) {
            super(message);
        }
    }
}
