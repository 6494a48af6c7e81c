/*
 * Methods SecureStorageActivity implements: sending a registration request from a number and auth
 * code, and showing an error dialog.
 */
package belrilor.ralvizo.com.belrilor.screens.secureStorage;

import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;

public interface SecureStorageHandler {

    void sendRegistrationRequest(String number, String authCode);

    void showErrorDialog(Exception e, OnClickHelper onClickHelper);
}
