/*
 * Schema holder for the remote_user table that QRemoteUser works on. It provides the column names,
 * the projection, the create and drop statements, and the migration statements for schema versions
 * 6 and 7.
 */
package belrilor.ralvizo.com.belrilor.core.database.tObjects;

public class TRemoteUser {

    public static final String TABLE_NAME = "remote_user";
    public static final String REMOTE_USER_ID = "_id";
    public static final String REMOTE_USER_REMOTE_ID = "rusr_remote_id";
    public static final String REMOTE_USER_PUBLIC_KEY = "rusr_public_key";
    public static final String REMOTE_USER_EMAIL = "rusr_email";
    public static final String REMOTE_USER_NICK_NAME = "rusr_nick_name";
    public static final String REMOTE_USER_IMAGE= "rusr_image";

    /**
     * REMOTE_USER(_id, rusr_remote_id, rusr_public_key, rusr_email, rusr_nick_name, rusr_image)
     */
    public static final String[] projection = {
            REMOTE_USER_ID,
            REMOTE_USER_REMOTE_ID,
            REMOTE_USER_PUBLIC_KEY,
            REMOTE_USER_EMAIL,
            REMOTE_USER_NICK_NAME,
            REMOTE_USER_IMAGE
    };


    public static String getCreateSQLCommand() {
        // rusr_remote_id has no UNIQUE constraint, so several rows can share one remote id, and
        // updates by remote id change all of them. Email is the only required text column.
        String createSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + REMOTE_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + REMOTE_USER_REMOTE_ID + " INTEGER NOT NULL,"
                + REMOTE_USER_PUBLIC_KEY + " TEXT NULL,"
                + REMOTE_USER_NICK_NAME + " TEXT NULL,"
                + REMOTE_USER_IMAGE + " TEXT NULL,"
                + REMOTE_USER_EMAIL + " TEXT NOT NULL"
                + ");";
        return createSQL;
    }

    public static String getDropSQLCommand() {
        String dropSQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

        return dropSQL;
    }

    /**
     * The version 6 and version 7 statements each add a nullable column, so no default is needed;
     * existing rows get a NULL nickname and a NULL image.
     */
    public static String getVersion6UpdateCommand(){
        return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + REMOTE_USER_NICK_NAME + " TEXT NULL";
    }

    public static String getVersion7UpdateCommand(){
        return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + REMOTE_USER_IMAGE + " TEXT NULL";
    }


}
