/*
 * Keeps a single process-wide Session holding the application and database content provider,
 * created lazily by whichever getInstance overload runs first.
 */
package com.ralvizo.chat.shared;

import android.support.multidex.MultiDexApplication;

import com.ralvizo.chat.database.DatabaseContentProvider;

public class Session {

    private static Session session;

    private MultiDexApplication application;


    private DatabaseContentProvider contentProvider;


    private Session() {}

    private Session(MultiDexApplication application, DatabaseContentProvider contentProvider) {
        this.application = application;
        this.contentProvider = contentProvider;
    }

    public MultiDexApplication getApplication() {
        return application;
    }

    public DatabaseContentProvider getContentProvider() {
        return contentProvider;
    }

    public static Session getInstance(MultiDexApplication application, DatabaseContentProvider contentProvider) {
        // Only the first call builds the instance; later calls ignore their arguments and return
        // the existing one.
        if (session == null) {
            session = new Session(application, contentProvider);
        }

        return session;
    }

    public static Session getInstance() {
        if (session == null) {
            // If this overload runs before the two-argument one, application and provider stay
            // null for the life of the singleton.
            session = new Session();
        }

        return session;
    }

}
