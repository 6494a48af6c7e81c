/*
 * Opens the app's SQLite database from a file in the internal application folder. On first
 * creation it runs the create command of four table definitions. On upgrade it applies each
 * version step from the old version onward, by falling through the switch, and then runs the
 * create commands again.
 */
package belrilor.ralvizo.com.belrilor.core.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import belrilor.ralvizo.com.belrilor.core.database.tObjects.TCall;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TContact;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TLocalUser;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TRemoteUser;

public class DatabaseSQLiteOpenHelper extends SQLiteOpenHelper {



    /**
     * Opening a database stored with a lower version makes SQLiteOpenHelper call onUpgrade with
     * that older version.
     */
    private static final Integer DATABASE_VERSION = 6;
    public static final String DATABASE_NAME = "database.db";

    public DatabaseSQLiteOpenHelper(Context context) {
        // The full path from FileSystemHelper is used instead of the bare name, so the file sits
        // in the internal application folder.
        super(context, FileSystemHelper.getFileInInternalApplicationFolderFullPath(DATABASE_NAME, context), null, DATABASE_VERSION);
    }

    public DatabaseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(TCall.getCreateSQLCommand());
            sqLiteDatabase.execSQL(TContact.getCreateSQLCommand());
            sqLiteDatabase.execSQL(TLocalUser.getCreateSQLCommand());
            sqLiteDatabase.execSQL(TRemoteUser.getCreateSQLCommand());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // each case falls through to apply all later updates as well
        switch (oldVersion) {
            // Example: from version 5 the version-6 and version-7 commands run, and then onCreate.
            // An old version below 4 matches no case and goes straight to onCreate.
            case 4:
                sqLiteDatabase.execSQL(TCall.getVersion5UpdateCommand());
            case 5:
                sqLiteDatabase.execSQL(TRemoteUser.getVersion6UpdateCommand());
            case 6:
                sqLiteDatabase.execSQL(TRemoteUser.getVersion7UpdateCommand());
        }
        TCall.getDropSQLCommand();
        // Runs the four create commands again on the upgraded database, after the step commands.
        onCreate(sqLiteDatabase);
    }
}
