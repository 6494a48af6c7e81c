/*
 * Holds the chat message table's column names and the SQL that creates, drops and upgrades it;
 * query code builds projections and selections from these constants. The text, seen, timestamp,
 * type, state and user id columns are NOT NULL, so every insert must supply them.
 */
package com.ralvizo.chat.database.tables;

import com.ralvizo.chat.database.TableObject;

public class TChatMessage extends TableObject {

	public static String TABLE_NAME = "table__chat_message";

	public static String TABLE_ID = "_id";

	public static String CHAT_MESSAGE__REMOTE_ID = "chat_message__remote_id";

	public static String CHAT_MESSAGE__TEXT = "chat_message__text";

    public static String CHAT_MESSAGE__DESCRIPTION = "chat_message__description";

	public static String CHAT_MESSAGE__SEEN = "chat_message__seen";

	public static String CHAT_MESSAGE__TIMESTAMP = "chat_message__timestamp";

	public static String CHAT_MESSAGE__TYPE = "chat_message__type";

	public static String CHAT_MESSAGE__STATE = "chat_message__state";

	public static String CHAT_MESSAGE__UUID = "chat_message__uuid";

	public static String CHAT_MESSAGE__CHAT_USER__REMOTE_ID = "chat_message__chat_user__remote_id";

	public static String CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID = "chat_message__chat_room__remote_id";

	/**
	 * Lists all eleven columns, but not in creation order, so read values with getColumnIndex by
	 * name rather than by position.
	 */
	public static final String[] projection = {TABLE_ID, CHAT_MESSAGE__REMOTE_ID, CHAT_MESSAGE__TEXT, CHAT_MESSAGE__DESCRIPTION, CHAT_MESSAGE__TIMESTAMP, CHAT_MESSAGE__TYPE, CHAT_MESSAGE__SEEN, CHAT_MESSAGE__STATE, CHAT_MESSAGE__UUID, CHAT_MESSAGE__CHAT_USER__REMOTE_ID, CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID};

    /**
     * Adds the description column to tables created before it existed. getCreateSQLCommand already
     * includes that column, and SQLite rejects ADD COLUMN for a column that already exists, so run
     * this only on older tables.
     */
    public static String getVersion4UpdateCommand() {
        return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CHAT_MESSAGE__DESCRIPTION + " TEXT";
    }

	@Override
	public String getCreateSQLCommand() {
		return " CREATE TABLE  IF NOT EXISTS " + TABLE_NAME + " ( " + TABLE_ID + " INTEGER  PRIMARY KEY  AUTOINCREMENT  , " + CHAT_MESSAGE__REMOTE_ID + " INTEGER  , " + CHAT_MESSAGE__TEXT + " TEXT  NOT NULL  , " + CHAT_MESSAGE__DESCRIPTION + " TEXT  , " + CHAT_MESSAGE__SEEN + " INTEGER  NOT NULL  , " + CHAT_MESSAGE__TIMESTAMP + " INTEGER  NOT NULL  , " + CHAT_MESSAGE__TYPE + " INTEGER  NOT NULL  , " + CHAT_MESSAGE__STATE + " INTEGER  NOT NULL  , " + CHAT_MESSAGE__UUID + " TEXT  , " + CHAT_MESSAGE__CHAT_USER__REMOTE_ID + " INTEGER  NOT NULL  , " + CHAT_MESSAGE__CHAT_ROOM__REMOTE_ID + " INTEGER  );";
	}

	@Override
	public String getDropSQLCommand() {
		return " DROP TABLE  IF EXISTS " + TABLE_NAME;
	}
}
