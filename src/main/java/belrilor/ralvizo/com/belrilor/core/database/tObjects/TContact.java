/*
 * Schema holder for the contact table, which links a remote user (rusr_id) and a local user
 * (lusr_id) with a type and a confirmation flag from each side. It provides the column names, the
 * projection, and the create and drop statements.
 */
package belrilor.ralvizo.com.belrilor.core.database.tObjects;

public class TContact {

    public static final String TABLE_NAME = "contact";
    public static final String CONTACT_ID = "_id";
    public static final String CONTACT_TYPE = "con_type";
    public static final String CONTACT_LOCAL_USER_IS_CONFIRMED = "con_local_user_is_confirmed";
    public static final String CONTACT_REMOTE_USER_IS_CONFIRMED = "con_remote_user_is_confirmed";
    public static final String CONTACT_REMOTE_USER_ID = "rusr_id";
    public static final String CONTACT_LOCAL_USER_ID = "lusr_id";

    /**
     * CONTACT(_id, con_type, con_local_user_is_confirmed, con_remote_user_is_confirmed, rusr_id, lusr_id)
     */
    public static final String[] projection = {
            CONTACT_ID,
            CONTACT_LOCAL_USER_IS_CONFIRMED,
            CONTACT_REMOTE_USER_IS_CONFIRMED,
            CONTACT_REMOTE_USER_ID,
            CONTACT_LOCAL_USER_ID,
            CONTACT_TYPE
    };


    public static String getCreateSQLCommand() {
        // The two user-id columns are nullable and have no foreign-key clause, so the database
        // does not check that they point to existing user rows. The type and both confirmation
        // flags must be set on every insert. The cursor's column order follows the projection, not
        // this order.
        String createSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + CONTACT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CONTACT_LOCAL_USER_IS_CONFIRMED + " INTEGER NOT NULL,"
                + CONTACT_REMOTE_USER_IS_CONFIRMED + " INTEGER NOT NULL,"
                + CONTACT_TYPE + " INTEGER NOT NULL,"
                + CONTACT_REMOTE_USER_ID + " INTEGER,"
                + CONTACT_LOCAL_USER_ID + " INTEGER"
                + "); ";
        return createSQL;
    }

    public static String getDropSQLCommand() {
        String dropSQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

        return dropSQL;
    }


}
