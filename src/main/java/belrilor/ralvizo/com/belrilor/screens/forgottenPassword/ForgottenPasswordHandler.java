/*
 * Lets the fragment ask its host to send the recovery request or show a validation error.
 */
package belrilor.ralvizo.com.belrilor.screens.forgottenPassword;

import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;

public interface ForgottenPasswordHandler {
    void sendNewPasswordRequest(String email);
    void showErrorDialog(Exception e, OnClickHelper onClickHelper);
}
