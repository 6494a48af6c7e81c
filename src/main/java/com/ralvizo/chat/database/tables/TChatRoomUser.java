/*
 * Describes the join table that pairs a chat user remote id with a chat room remote id, both
 * required, together with its create and drop SQL.
 */
package com.ralvizo.chat.database.tables;

import com.ralvizo.chat.database.TableObject;

public class TChatRoomUser extends TableObject {

	public static final String TABLE_NAME = "table__chat_room_user";

	public static final String TABLE_ID = "_id";

	public static final String CHAT_ROOM_USER__CHAT_USER__REMOTE_ID = "chat_room_user__chat_user__remote_id";

	public static final String CHAT_ROOM_USER__CHAT_ROOM__REMOTE_ID = "chat_room_user__chat_room__remote_id";

	public static final String[] projection = {TABLE_ID, CHAT_ROOM_USER__CHAT_USER__REMOTE_ID, CHAT_ROOM_USER__CHAT_ROOM__REMOTE_ID};

	@Override
	public String getCreateSQLCommand() {
		// No UNIQUE constraint covers the pair, so inserting the same user and room twice stores
		// two rows.
		return " CREATE TABLE  IF NOT EXISTS " + TABLE_NAME + " ( " + TABLE_ID + " INTEGER  PRIMARY KEY  AUTOINCREMENT  , " + CHAT_ROOM_USER__CHAT_USER__REMOTE_ID + " INTEGER  NOT NULL  , " + CHAT_ROOM_USER__CHAT_ROOM__REMOTE_ID + " INTEGER  NOT NULL  );";
	}

	@Override
	public String getDropSQLCommand() {
		return " DROP TABLE  IF EXISTS " + TABLE_NAME;
	}

}
