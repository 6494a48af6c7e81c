/*
 * Both actions identify the contact only by its integer remote user id.
 */
package belrilor.ralvizo.com.belrilor.screens.contactList.handlers;

/**
 * Actions the contact list fragment asks of its activity.
 */
public interface ContactsHandler {

    void openContactDetailActivity(int remoteUserId);

    void sendDeleteContactRequest(int remoteUserId);
}
