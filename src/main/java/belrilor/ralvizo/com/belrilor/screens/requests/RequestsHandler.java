/*
 * Declares the three contact-request actions a requests screen must carry out for a remote user
 * id.
 */
package belrilor.ralvizo.com.belrilor.screens.requests;

public interface RequestsHandler {
    void sendAddContactRequest(Integer remoteUserRemoteId);

    void sendRemoveContactRequest(Integer remoteUserRemoteId);

    void sendDeleteContactRequest(Integer remoteUserRemoteId);
}
