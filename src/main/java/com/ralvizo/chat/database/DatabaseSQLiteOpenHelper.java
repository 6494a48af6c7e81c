/*
 * Opens the chat SQLite database as a file in the application's internal folder and builds its
 * schema. On creation, it runs the create statement of each of the four table classes. On an
 * upgrade, it first applies the per-version update commands for the stored version and then runs
 * the same four create statements.
 */
package com.ralvizo.chat.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvizo.chat.database.tables.TChatMessage;
import com.ralvizo.chat.database.tables.TChatRoom;
import com.ralvizo.chat.database.tables.TChatRoomUser;
import com.ralvizo.chat.database.tables.TChatUser;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

public class DatabaseSQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "chat.db";
    // version
    private static final Integer DATABASE_VERSION = 5;

    public DatabaseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseSQLiteOpenHelper(Context context) {
        // A full path is passed as the name, so the file is opened at that location instead of the
        // default databases directory.
        super(context, FileSystemHelper.getFileInInternalApplicationFolderFullPath(DATABASE_NAME, context), null, DATABASE_VERSION);
    }

    public DatabaseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(new TChatMessage().getCreateSQLCommand());
        db.execSQL(new TChatRoom().getCreateSQLCommand());
        db.execSQL(new TChatUser().getCreateSQLCommand());
        db.execSQL(new TChatRoomUser().getCreateSQLCommand());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no break, so upgrading from 3 or older also applies the version 4 update.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
                db.execSQL(TChatUser.getVersion3UpdateCommand());
            case 4:
                db.execSQL(TChatMessage.getVersion4UpdateCommand());
        }

        // This runs on every upgrade path, after any per-version commands, so the four create
        // statements execute against an existing database.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
