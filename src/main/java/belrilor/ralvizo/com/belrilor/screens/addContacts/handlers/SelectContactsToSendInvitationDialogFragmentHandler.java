package belrilor.ralvizo.com.belrilor.screens.addContacts.handlers;

import java.util.List;

import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.RemoteUser;

/**
 * This callback interface should be implemented by every activity
 * wit wants to use {@link SelectContactsToSendInvitationDialogFragment}
 */
public interface SelectContactsToSendInvitationDialogFragmentHandler {
      /**
       * This callback method is invoked from {@link SelectContactsToSendInvitationDialogFragment}
       * when user click send email button
       */
      void sendAddContactRequests(List<RemoteUser> selectedEmails);
}
