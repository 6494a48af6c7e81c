/*
 * Holds one local account row: its identity, credentials, login and visibility flags, and a key
 * pair stored as Base64 text. The cursor constructor reads every column, including both keys,
 * whereas the field-by-field constructor leaves both keys null. keyIsNotCorrect checks the stored
 * keys by decoding them, so its answer depends on which constructor built the object.
 */
package belrilor.ralvizo.com.belrilor.core.database.businnessObjects;

import android.database.Cursor;
import android.util.Base64;

import java.io.Serializable;

public class LocalUser implements Serializable {

    private final Integer localUserRemoteUserId;
    private final String localUserEmail;
    private final String localUserPassword;
    private final Integer localUserCode;
    private final Boolean localUserIsLoggedIn;
    private final Boolean localUserIsVisible;

    private final String localUserPublicKey;
    private final String localUserPrivateKey;

    public LocalUser(Integer localUserRemoteUserId, String localUserEmail, String localUserPassword, Integer localUserCode, Boolean localUserIsLoggedIn, Boolean localUserIsVisible) {
        this.localUserRemoteUserId = localUserRemoteUserId;
        this.localUserEmail = localUserEmail;
        this.localUserPassword = localUserPassword;
        this.localUserCode = localUserCode;
        this.localUserIsLoggedIn = localUserIsLoggedIn;
        this.localUserIsVisible = localUserIsVisible;

        // Keys are not supplied by this constructor, so both key getters return null on an object
        // built this way.
        localUserPublicKey = null;
        localUserPrivateKey = null;
    }


    public LocalUser(Cursor cursor) {
        this.localUserRemoteUserId = cursor.getInt(cursor.getColumnIndex("lusr_remote_id"));
        this.localUserEmail = cursor.getString(cursor.getColumnIndex("lusr_email"));
        this.localUserPassword = cursor.getString(cursor.getColumnIndex("lusr_password"));
        this.localUserCode = cursor.getInt(cursor.getColumnIndex("lusr_code"));
        // Flags are stored as integers, and only 1 reads as true.
        this.localUserIsLoggedIn = cursor.getInt(cursor.getColumnIndex("lusr_is_logged_in")) == 1;
        this.localUserIsVisible = cursor.getInt(cursor.getColumnIndex("lusr_email_is_visible")) == 1;
        this.localUserPublicKey = cursor.getString(cursor.getColumnIndex("lusr_public_key"));
        this.localUserPrivateKey = cursor.getString(cursor.getColumnIndex("lusr_private_key"));
    }

    public Integer getLocalUserRemoteUserId() {
        return localUserRemoteUserId;
    }

    public String getLocalUserEmail() {
        return localUserEmail;
    }

    public String getLocalUserPassword() {
        return localUserPassword;
    }

    public Integer getLocalUserCode() {
        return localUserCode;
    }

    /**
     * isLocalUserLoggedIn and getLocalUserIsLoggedIn return the same field, and the two visibility
     * getters likewise share one field.
     */
    public Boolean isLocalUserLoggedIn() {
        return localUserIsLoggedIn;
    }

    public Boolean isLocalUserVisible() {
        return localUserIsVisible;
    }

    public Boolean getLocalUserIsLoggedIn() {
        return localUserIsLoggedIn;
    }

    public Boolean getLocalUserIsVisible() {
        return localUserIsVisible;
    }

    public String getLocalUserPublicKey() {
        return localUserPublicKey;
    }

    public String getLocalUserPrivateKey() {
        return localUserPrivateKey;
    }

    /**
     * Returns true when either key fails to decode. It checks only that the text decodes, not that
     * the bytes form a usable key.
     */
    public boolean keyIsNotCorrect(){
        byte[] encodedPublicKey = decodeKey(localUserPublicKey);
        byte[] encodedPrivateKey = decodeKey(localUserPrivateKey);
        return encodedPublicKey == null || encodedPrivateKey == null;
    }

    /**
     * Any exception thrown while decoding, such as for text that is not valid Base64, becomes a
     * null result, which keyIsNotCorrect treats as a bad key.
     */
    private byte[] decodeKey(String key){
        byte[] encodedKey;
        try {
            encodedKey = Base64.decode(key, Base64.DEFAULT);
        }
        catch (Exception ex){
            encodedKey = null;
        }
        return encodedKey;
    }
}
