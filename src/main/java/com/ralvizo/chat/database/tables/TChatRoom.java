/*
 * Defines the chat room table's column names, its projection, and its create and drop SQL for
 * TableObject; only the uuid column may be null.
 */
package com.ralvizo.chat.database.tables;

import com.ralvizo.chat.database.TableObject;

public class TChatRoom extends TableObject {

	public static final String TABLE_NAME = "table__chat_room";

	public static final String TABLE_ID = "_id";

	public static final String CHAT_ROOM__REMOTE_ID = "chat_room__remote_id";

	public static final String CHAT_ROOM__NAME = "chat_room__name";

	public static final String CHAT_ROOM__TYPE = "chat_room__type";

	public static final String CHAT_ROOM__UUID = "chat_room__uuid";

	public static final String[] projection = {TABLE_ID, CHAT_ROOM__REMOTE_ID, CHAT_ROOM__NAME, CHAT_ROOM__TYPE, CHAT_ROOM__UUID};

	@Override
	public String getCreateSQLCommand() {
        // The remote id has no UNIQUE constraint, so the schema alone does not stop two rows for
        // the same room.
        return " CREATE TABLE  IF NOT EXISTS " + TABLE_NAME + " ( " + TABLE_ID + " INTEGER  PRIMARY KEY  AUTOINCREMENT  , " + CHAT_ROOM__REMOTE_ID + " INTEGER  NOT NULL  , " + CHAT_ROOM__NAME + " TEXT  NOT NULL  , " + CHAT_ROOM__TYPE + " INTEGER  NOT NULL  , " + CHAT_ROOM__UUID + " TEXT  );";
	}

	@Override
	public String getDropSQLCommand() {
		return " DROP TABLE  IF EXISTS " + TABLE_NAME;
	}

}
