/*
 * Callbacks for sending an add-contact request for a remote user id, or for a list of emails.
 */
package belrilor.ralvizo.com.belrilor.screens.addContacts.handlers;

import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;

import java.util.List;

public interface AddContactHandler {
    void sendAddContactRequest(Integer remoteUserId, OnClickHelper onClickHelper);

    void sendAddContactsRequest(List<String> emails);
}
