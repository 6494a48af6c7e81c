/*
 * Read-only payload of a contact request event, filled by deserialization, with no setters.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects;

import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Contact;

/**
 * Payload of the contactRequest event. type is the server's number, an index into
 * Contact.ContactType as in GetAllContactsResponse.
 */
public class ContactSocketObject {

    private Integer id;
    private Integer type;
    private String email;
    private String publicKey;

    public ContactSocketObject() {

    }

    public Integer getId() {
        return id;
    }

    public Contact.ContactType getType() {
        // values() follows declaration order, so 0 gives the first constant; reordering
        // Contact.ContactType changes what every received number means.
        return Contact.ContactType.values()[type];
    }

    public String getEmail() {
        return email;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
