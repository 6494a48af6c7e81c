/*
 * Declares the two calls the registration form makes on its host: sending validated credentials
 * and showing a validation error.
 */
package belrilor.ralvizo.com.belrilor.screens.registration;

import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;

public interface RegistrationHandler {
    void sendRegistrationRequest(String email, String password);

    void showErrorDialog(Exception ex, OnClickHelper onSubmitClickHelper);
}
