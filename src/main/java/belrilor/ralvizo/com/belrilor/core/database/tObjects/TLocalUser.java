/*
 * Schema holder for the local_user table that QLocalUser works on. It provides the column names,
 * the projection QLocalUser queries with, and the create and drop statements.
 */
package belrilor.ralvizo.com.belrilor.core.database.tObjects;

public class TLocalUser {

    public static final String TABLE_NAME = "local_user";
    public static final String LOCAL_USER_ID = "_id";
    public static final String LOCAL_USER_REMOTE_ID = "lusr_remote_id";
    public static final String LOCAL_USER_PUBLIC_KEY = "lusr_public_key";
    public static final String LOCAL_USER_EMAIL = "lusr_email";
    public static final String LOCAL_USER_IS_LOGGED_IN = "lusr_is_logged_in";
    /**
     * The constant's name speaks of visibility, but the column it names is lusr_email_is_visible,
     * and queries and ContentValues use that column string.
     */
    public static final String LOCAL_USER_IS_VISIBLE = "lusr_email_is_visible";
    public static final String LOCAL_USER_CODE = "lusr_code";
    public static final String LOCAL_USER_PASSWORD = "lusr_password";
    public static final String LOCAL_USER_PRIVATE_KEY = "lusr_private_key";

    /**
     * LOCAL_USER(_id, lusr_remote_id, lusr_public_key, lusr_email, lusr_is_logged_in, lusr_email_is_visible, lusr_code, lusr_password, lusr_private_key)
     */
    public static final String[] projection = {
            LOCAL_USER_ID,
            LOCAL_USER_REMOTE_ID,
            LOCAL_USER_PUBLIC_KEY,
            LOCAL_USER_EMAIL,
            LOCAL_USER_IS_LOGGED_IN,
            LOCAL_USER_IS_VISIBLE,
            LOCAL_USER_CODE,
            LOCAL_USER_PASSWORD,
            LOCAL_USER_PRIVATE_KEY
    };


    public static String getCreateSQLCommand() {
        // Only the remote id, email, logged-in flag and visibility flag are required. The public
        // key, PIN code, password and private key are nullable, so a user row can exist before its
        // keys or PIN are set. lusr_code is INTEGER, while the other secret columns are TEXT.
        String createSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + LOCAL_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + LOCAL_USER_REMOTE_ID + " INTEGER NOT NULL,"
                + LOCAL_USER_PUBLIC_KEY + " TEXT,"
                + LOCAL_USER_EMAIL + " TEXT NOT NULL,"
                + LOCAL_USER_IS_LOGGED_IN + " INTEGER NOT NULL,"
                + LOCAL_USER_IS_VISIBLE + " INTEGER NOT NULL,"
                + LOCAL_USER_CODE + " INTEGER,"
                + LOCAL_USER_PASSWORD + " TEXT,"
                + LOCAL_USER_PRIVATE_KEY + " TEXT"
                + ");";
        return createSQL;
    }

    public static String getDropSQLCommand() {
        String dropSQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

        return dropSQL;
    }


}
