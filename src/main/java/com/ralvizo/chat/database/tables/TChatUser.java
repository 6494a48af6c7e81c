/*
 * Names the chat user table's columns and supplies its create, drop and nickname upgrade SQL,
 * which QChatUser uses for every query and write. Remote id, type and name are required. Uuid,
 * nickname, both key columns and the local user id may be null.
 */
package com.ralvizo.chat.database.tables;

import com.ralvizo.chat.database.TableObject;

public class TChatUser extends TableObject {

    public static final String TABLE_NAME = "table__chat_user";
    public static final String TABLE_ID = "_id";

    public static final String CHAT_USER__REMOTE_ID = "chat_user__remote_id";

    public static final String CHAT_USER__LOCAL_USER__ID = "chat_user__local_user__id";

    public static final String CHAT_USER__TYPE = "chat_user__type";

    public static final String CHAT_USER__UUID = "chat_user__uuid";

    public static final String CHAT_USER__NAME = "chat_user__name";

    public static final String CHAT_USER__NICK_NAME = "chat_user__nick_name";

    public static final String CHAT_USER__LOCAL_USER__PUBLIC_KEY = "chat_user__local_user__public_key";

    public static final String CHAT_USER__LOCAL_USER__PRIVATE_KEY = "chat_user__local_user__private_key";

    /**
     * The projection includes the private key, so every cursor built from it carries that value.
     * The column order differs from the create statement.
     */
    public static final String[] projection = { TABLE_ID, CHAT_USER__REMOTE_ID, CHAT_USER__TYPE, CHAT_USER__UUID, CHAT_USER__NAME, CHAT_USER__LOCAL_USER__ID, CHAT_USER__LOCAL_USER__PUBLIC_KEY, CHAT_USER__LOCAL_USER__PRIVATE_KEY, CHAT_USER__NICK_NAME };

    /**
     * Adds the nickname column on upgrade. The create statement already contains that column, so
     * this applies only to tables created before it existed.
     */
    public static String getVersion3UpdateCommand() {
        return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CHAT_USER__NICK_NAME + " TEXT NULL";
    }

    @Override
    public String getCreateSQLCommand() {
        return " CREATE TABLE  IF NOT EXISTS " + TABLE_NAME + " ( " + TABLE_ID + " INTEGER  PRIMARY KEY  AUTOINCREMENT  , " + CHAT_USER__REMOTE_ID + " INTEGER  NOT NULL  , " + CHAT_USER__TYPE + " INTEGER  NOT NULL  , " + CHAT_USER__UUID + " TEXT  , " + CHAT_USER__NAME + " TEXT  NOT NULL  , " + CHAT_USER__NICK_NAME + " TEXT  , " + CHAT_USER__LOCAL_USER__PUBLIC_KEY + " TEXT  , " + CHAT_USER__LOCAL_USER__PRIVATE_KEY + " TEXT  , " + CHAT_USER__LOCAL_USER__ID + " INTEGER  );";
    }

    @Override
    public String getDropSQLCommand() {
        return " DROP TABLE  IF EXISTS " + TABLE_NAME;
    }
}
