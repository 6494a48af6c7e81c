/*
 * Names each content-provider operation on stored calls, contacts, remote users and local users,
 * and pairs it with the string key sent to the provider. Callers pick a constant and read its key
 * through getMethodName.
 */
package belrilor.ralvizo.com.belrilor.core.database;

/**
 * Enum used to access data from content providers used in the app.
 */
public enum ContentProviderConnectorMethods {
    // STORED CALLS HANDLING
    GET_CALLS("get_call"),
    CREATE_CALL("create_call"),
    REMOVE_CALLS("delete_calls"),
    UPDATE_CALLS("update_calls"),
    GET_CALL_BY_EXTERNAL_ID("get_call_by_internal_id"),
    GET_UNSEEN_CALLS("get_all_unseen_calls"),

    // CONTACTS HANDLING
    GET_APPROVED_CONTACTS_BY_NAME("get_contacts_by_name"),
    GET_ALL_CONTACTS("get_all_contacts"),
    GET_WAITING_CONTACTS("get_waiting_contacts"),
    GET_INCOMING_CONTACTS("get_incoming_contacts"),
    CREATE_CONTACT("create_contact"),
    REMOVE_CONTACTS("remove_contacts"),
    UPDATE_CONTACT("update_contacts"),
    GET_CONTACT_BY_USER_REMOTE_ID("cet_contact_by_user_remote_id"),

    // REMOTE USER HANDLING
    GET_REMOTE_USERS("get_remote_users"),
    CREATE_REMOTE_USER("create_remote_user"),
    REMOVE_REMOTE_USERS("remove_remote_users"),
    UPDATE_REMOTE_USERS("update_remote_users"),
    UPDATE_NICK__REMOTE_USER_NICK_NAMES("update_remote_user_nick_names"),

    // LOCAL USER HANDLING
    GET_LOCAL_USERS("get_local_users"),
    CREATE_LOCAL_USER("create_local_user"),
    REMOVE_LOCAL_USERS("remove_local_users"),
    UPDATE_LOCAL_USERS("local_user_update");

    // VARIABLE
    private final String methodName;

    // CONSTRUCTOR
    ContentProviderConnectorMethods(String methodName) {
        // Enum constructors run once for each constant when the enum is initialised, and the field
        // is final, so every key is fixed from then on.
        this.methodName = methodName;
    }

    // GETTERS
    public String getMethodName(){
        // Returns the string from the constant's declaration; for example, CREATE_CALL gives
        // "create_call".
        return this.methodName;
    }
}
