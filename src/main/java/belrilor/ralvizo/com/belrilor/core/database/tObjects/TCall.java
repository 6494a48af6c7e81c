/*
 * Holds the call table's schema as name constants and SQL text: the column names, the default
 * query projection, and the create, drop and version-5 migration statements. No statement is
 * executed here.
 */
package belrilor.ralvizo.com.belrilor.core.database.tObjects;

public class TCall {

    public static final String TABLE_NAME = "call";
    public static final String CALL_ID = "_id";
    public static final String CALL_STATE = "call_state";
    public static final String CALL_TIME_STAMP = "call_timestamp";
    public static final String CALL_EXTERNAL_ID = "call_external_id";
    public static final String CALL_USR_ID = "usr_id";
    public static final String CALL__SEEN = "call__seen";

    /**
     * CALL(_id, call_state, call_timestamp, call_external_id, usr_id, call__seen)
     */
    public static final String[] projection = {
            CALL_ID,
            CALL_TIME_STAMP,
            CALL_EXTERNAL_ID,
            CALL_STATE,
            CALL_USR_ID,
            CALL__SEEN
    };


    public static String getCreateSQLCommand() {
        // Every column except _id is NOT NULL, so an insert must supply the state, timestamp,
        // external id, user id and seen flag. The cursor's column order follows the projection,
        // not this declaration order.
        String createSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + CALL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CALL_STATE + " INTEGER NOT NULL,"
                + CALL_TIME_STAMP + " TEXT NOT NULL,"
                + CALL_EXTERNAL_ID + " TEXT NOT NULL,"
                + CALL_USR_ID + " INTEGER NOT NULL, "
                + CALL__SEEN + " INTEGER NOT NULL" +
                "); ";
        return createSQL;
    }

    public static String getDropSQLCommand() {
        String dropSQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
        return dropSQL;
    }

    public static String getVersion5UpdateCommand() {
        // SQLite will not add a NOT NULL column without a non-null default, so DEFAULT 1 is
        // required here. Rows that already exist get call__seen = 1.
        return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CALL__SEEN + " INTEGER NOT NULL DEFAULT 1";
    }
}
