/*
 * Keeps a single Session, created on the first getInstance call and returned unchanged by every
 * later call.
 */
package com.ralvizo.shared;

import android.support.multidex.MultiDexApplication;

public class Session {

    private static Session session;

    private MultiDexApplication application;


    private Session() {}

    public MultiDexApplication getApplication() {
        return application;
    }

    public static Session getInstance() {
        if (session == null) {
            session = new Session();
        }

        return session;
    }

}
