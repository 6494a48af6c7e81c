/*
 * Callbacks the login fragment uses to send validated credentials, open other screens and show
 * validation errors alongside a click helper.
 */
package belrilor.ralvizo.com.belrilor.screens.login;

import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;

public interface LoginHandler {

    void sendLoginRequest(String email, String password);
    void startForgottenPasswordActivity();
    void startRegistrationActivity();
    void showErrorDialog(Exception exception, OnClickHelper onClickHelper);
}
