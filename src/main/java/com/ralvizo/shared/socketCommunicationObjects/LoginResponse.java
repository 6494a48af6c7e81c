/*
 * Reads a login reply that Gson parsed into a LinkedTreeMap, copying the message, the numeric code
 * and the nested user map, and records the success flag passed in. The user getters read from that
 * map on demand, so they need data to have held a user object.
 */
package com.ralvizo.shared.socketCommunicationObjects;

import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.Map;

public class LoginResponse implements ResponseObject, Serializable {

    private String message;
    private Double code;
    private Map user;

    private static final String MESSAGE = "message";
    private static final String CODE = "code";
    private static final String USER = "user";
    private static final String USER_ID = "id";
    private static final String USER_EMAIL = "email";
    private static final String USER_CREATED_AT = "createdAt";


    public LoginResponse(Object data, boolean wasRequestSuccessFull) {
        if (data != null){
            LinkedTreeMap map = (LinkedTreeMap) data;
            message = (String) map.get(MESSAGE);
            // Gson parses untyped JSON numbers as Double, which is why code and the user id are
            // cast to Double.
            code = (Double) map.get(CODE);
            user = (Map) map.get(USER);
        }
        this.wasRequestSuccessFull = wasRequestSuccessFull;
    }

    public String getMessage() {
        return message;
    }

    public Double getCode() {
        return code;
    }

    public Integer getUserId(){
        // The Double id is truncated to an int, so 42.0 gives 42.
        return ((Double)user.get(USER_ID)).intValue();
    }

    public String getUserEmail(){
        // String.valueOf turns a missing email into the text "null" rather than a null reference.
        return String.valueOf(user.get(USER_EMAIL));
    }

    public String getUserCreationDate(){
        return String.valueOf(user.get(USER_CREATED_AT));
    }

    private final boolean wasRequestSuccessFull;
    @Override
    public boolean wasRequestSuccessFull(){
        return wasRequestSuccessFull;
    }
}
