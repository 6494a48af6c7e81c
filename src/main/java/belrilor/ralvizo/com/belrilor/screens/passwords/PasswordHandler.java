/*
 * Callbacks that PasswordActivity implements: one shows an error dialog with an OK action, and one
 * sends a registration request.
 */
package belrilor.ralvizo.com.belrilor.screens.passwords;

import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;

/**
 * SecureStorage
 *
 * @description Handles events coming from PasswordActivity
 */
public interface PasswordHandler {

    public void showErrorDialog(Exception exception, OnClickHelper onOkClickHelper);

    public void sendRegistrationRequest(String login, String password);

}
