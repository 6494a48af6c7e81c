/*
 * Shared accessor for the application ContentResolver, reached through the Session singleton's
 * Application instead of BaseApplication.
 */
package belrilor.ralvizo.com.belrilor.core.database.qObjects;

import android.content.ContentResolver;

import com.ralvizo.chat.shared.Session;

public class QObject {

    public static ContentResolver getContentResolver() {
        return Session.getInstance().getApplication().getApplicationContext().getContentResolver();
    }


}
