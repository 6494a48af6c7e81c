/*
 * Builds a version 2 database by hand, holding only the older columns of the chat user and chat
 * message tables. It then opens the file through DatabaseSQLiteOpenHelper at version 5, so the
 * upgrade steps run. Each later query names a column added after version 2. If the upgrade left
 * that column out, rawQuery throws and the test fails.
 */
package com.ralvizo.chat.database;

import android.database.sqlite.SQLiteDatabase;

import com.ralvizo.chat.database.tables.TChatMessage;
import com.ralvizo.chat.database.tables.TChatUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseUpgradeTest {

    /** A device that kept a version 2 chat store updates the app: the later columns are added. */
    @Test
    public void versionTwoStoreGetsTheNicknameAndDescriptionColumns() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat-v2.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE table__chat_user (_id INTEGER PRIMARY KEY AUTOINCREMENT, chat_user__remote_id INTEGER NOT NULL,"
                + " chat_user__type INTEGER NOT NULL, chat_user__uuid TEXT, chat_user__name TEXT NOT NULL)");
        old.execSQL("CREATE TABLE table__chat_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, chat_message__remote_id INTEGER,"
                + " chat_message__text TEXT NOT NULL, chat_message__timestamp INTEGER NOT NULL)");
        // Stores user_version 2 in the file, so opening it at version 5 takes the upgrade path
        // rather than onCreate.
        old.setVersion(2);
        old.close();

        // getWritableDatabase is what runs the upgrade from 2 to 5.
        SQLiteDatabase upgraded = new DatabaseSQLiteOpenHelper(RuntimeEnvironment.getApplication(), file.getPath(), null, 5).getWritableDatabase();
        upgraded.rawQuery("SELECT " + TChatUser.CHAT_USER__NICK_NAME + " FROM " + TChatUser.TABLE_NAME, null).close();
        upgraded.rawQuery("SELECT " + TChatMessage.CHAT_MESSAGE__DESCRIPTION + " FROM " + TChatMessage.TABLE_NAME, null).close();
        upgraded.close();
    }
}
