/*
 * Holds one contact row linking a local user to a remote user, with a confirmation flag for each
 * side and the type of the relation. Rows come from a cursor or from the field-by-field
 * constructor, and both produce the same immutable values.
 */
package belrilor.ralvizo.com.belrilor.core.database.businnessObjects;

import android.database.Cursor;

public class Contact {

    public enum ContactType {
        OUTGOING_REQUEST, INCOMING_REQUEST, FRIEND
    }

    private final Integer contactRemoteUserId;
    private final Integer contactLocalUserId;
    private final Boolean localUserIsConfirmed;
    private final Boolean remoteUserIsConfirmed;
    private final ContactType contactType;

    public Integer getContactRemoteUserId() {
        return contactRemoteUserId;
    }

    public Integer getContactLocalUserId() {
        return contactLocalUserId;
    }

    public Boolean getLocalUserIsConfirmed() {
        return localUserIsConfirmed;
    }

    public Boolean getRemoteUserIsConfirmed() {
        return remoteUserIsConfirmed;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public Contact(Integer contactRemoteUserId, Integer contactLocalUserId, Boolean localUserIsConfirmed, Boolean remoteUserIsConfirmed, ContactType contactType) {
        this.contactRemoteUserId = contactRemoteUserId;
        this.contactLocalUserId = contactLocalUserId;
        this.localUserIsConfirmed = localUserIsConfirmed;
        this.remoteUserIsConfirmed = remoteUserIsConfirmed;
        this.contactType = contactType;
    }

    public Contact(Cursor c) {
        this.contactRemoteUserId = c.getInt(c.getColumnIndexOrThrow("rusr_id"));
        this.contactLocalUserId = c.getInt(c.getColumnIndexOrThrow("lusr_id"));
        // Only a stored 1 counts as confirmed; 0 or any other number reads as false.
        this.localUserIsConfirmed = c.getInt(c.getColumnIndexOrThrow("con_local_user_is_confirmed")) == 1;
        this.remoteUserIsConfirmed = c.getInt(c.getColumnIndexOrThrow("con_remote_user_is_confirmed")) == 1;
        // The stored number is used directly as an index into the enum's values, so 0 is
        // OUTGOING_REQUEST and 2 is FRIEND, while a number outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        this.contactType = ContactType.values()[(c.getInt(c.getColumnIndexOrThrow("con_type")))];
    }
}
