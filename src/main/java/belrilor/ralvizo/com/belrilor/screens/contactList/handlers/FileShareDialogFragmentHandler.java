/*
 * FileShareActionDialogFragment casts its activity to this type and calls one method per row tap.
 */
package belrilor.ralvizo.com.belrilor.screens.contactList.handlers;

/**
 * The two choices for a file shared into the app: send it to a contact, or keep it in the secure
 * storage.
 */
public interface FileShareDialogFragmentHandler {

    void shareToContact();

    void saveToSecureStorage();
}
