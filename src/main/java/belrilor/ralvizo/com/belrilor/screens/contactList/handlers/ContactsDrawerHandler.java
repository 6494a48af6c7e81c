/*
 * Implemented by the contact list's host. ContactsDrawerFragment calls one open method plus
 * closeDrawer per row, and sendChangeProfileRequest from the visibility switch.
 */
package belrilor.ralvizo.com.belrilor.screens.contactList.handlers;

/**
 * Actions of the contact list's navigation drawer.
 */
public interface ContactsDrawerHandler {

    void openChatsActivity();

    void openRequestListActivity();

    void openCallHistoryListActivity();

    void openSettingsActivity();

    void openFeaturesActivity();

    void closeDrawer();

    void openInviteFriendsActivity();

    void sendChangeProfileRequest(boolean visible);

    void openDebugActivity();
}
