/*
 * Sets up process-wide singletons when the process starts and hands them to the rest of the app
 * through a static instance. onCreate prepares WebRTC globals and crash reporting, records itself
 * in the static field, then obtains both database content providers and initialises preferences.
 * It then builds the chat session, socket manager, server communication, call service context,
 * logging, time library, ringing service and debug event log. Callers reach these through
 * getInstance and the getters, which return null until onCreate has run. The remaining methods
 * reset persisted state: table contents, secure folders and default settings.
 */
package belrilor.ralvizo.com.belrilor.base;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.database.queries.QChatRoom;
import com.ralvizo.chat.database.queries.QChatRoomUser;
import com.ralvizo.chat.database.queries.QChatUser;
import com.ralvizo.chat.shared.Session;
import com.ralvizo.shared.helpers.RingingService;
import com.ralvizo.shared.helpers.SharedPreferencesHelper;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;
import com.ralvizo.shared.helpers.shared_preferencies.SharedPreferencies;
import com.ralvizo.shared.widgets.PSTextView;
import com.ralvizo.shared.widgets.SettingsUtility;
import com.ralvizo.shared.widgets.eventsObjects.ThemeEnum;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import net.time4j.android.ApplicationStarter;

import org.webrtc.PeerConnectionFactory;

import belrilor.ralvizo.com.belrilor.core.call.CallService;
import belrilor.ralvizo.com.belrilor.core.communication.socket.ServerCommunication;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QCall;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QContact;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QRemoteUser;
import belrilor.ralvizo.com.belrilor.debug.Log;

public class BaseApplication extends MultiDexApplication{
    /**
     * Static so that code holding only an arbitrary Context can reach the application.
     * IncomingCallHandler uses it to load a string resource.
     */
    private static BaseApplication application;
    private belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider dbContentProvider;
    private com.ralvizo.chat.database.DatabaseContentProvider chatDbContentProvider;
    private SocketAndHTTPCommunicationManager socketManager;
    private ServerCommunication serverCommunication;
    private RingingService ringingService;
    private EventLog debugEventLog;

    public static BaseApplication getInstance() {
        return application;
    }

    public belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider getApplicationDatabaseContentProvider() {
        return dbContentProvider;
    }

    public DatabaseContentProvider getChatDatabaseContentProvider() {
        return chatDbContentProvider;
    }

    // LIFECYCLE ---------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();

        // Prepares WebRTC's global Android state first, ahead of CallService receiving the
        // application context further down.
        PeerConnectionFactory.initializeAndroidGlobals(this, true, true, true);
        Fabric.with(this, new Crashlytics());

        // Assigned before the services below are built, so any of them that call getInstance while
        // being constructed get this object rather than null.
        application = this;
        com.ralvizo.shared.base.BaseApplication.initiateRingingService(this);
        dbContentProvider = belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider.getInstance();
        chatDbContentProvider = DatabaseContentProvider.getInstance();
        SharedPreferencies.initialize(getApplicationContext(), Context.MODE_PRIVATE);
        // Session receives the chat provider obtained just above, so that assignment must stay
        // ahead of this call.
        Session.getInstance(application, chatDbContentProvider);
        socketManager = SocketAndHTTPCommunicationManager.get();
        serverCommunication = new ServerCommunication();
        CallService.get().injectContext(application);
        Log.setLogLevel(Log.Level.FULL);
        ApplicationStarter.initialize(this);
        ringingService = new RingingService(this);
        debugEventLog = new EventLog();


        // The returned folders are discarded here; only the side effects of looking up the
        // encrypted and decrypted folders at start-up are kept.
        FileSystemHelper.getInternalApplicationEncryptedFolder(this);
        FileSystemHelper.getInternalApplicationDecryptedFolder(this);
    }

    // CONNECTIONS TO DATABASE -------------------------------------------------------------------
    public void closeConnectionsToDatabases() {
        // Closes the application database first, then the chat database; onTerminate calls this
        // before the framework's own shutdown step.
        dbContentProvider.closeDatabase();
        chatDbContentProvider.closeDatabase();
    }

    // SETTINGS ----------------------------------------------------------------------------------
    public void setDefaultSettings() {
        // Turns the PIN screen on, sets small text and sets the dark theme. SCActivity reads that
        // theme each time a screen is created.
        SharedPreferencesHelper.saveShowPinScreen(true, this);
        SettingsUtility.setTextSize(this, PSTextView.TextSizeEnum.SMALL);
        SettingsUtility.setTheme(this, ThemeEnum.DARK);
    }

    public void dropDatabases() {
        // Empties local and remote users, calls and contacts from the application database, then
        // chat rooms, room users, messages and chat users from the chat database.
        QLocalUser.removeAllLocalUsers();
        QRemoteUser.removeAllRemoteUsers();
        QCall.removeAllCalls();
        QContact.removeAllContacts();
        QChatRoom.deleteAllChatRooms();
        QChatRoomUser.deleteAllChatRoomUsers();
        QChatMessage.deleteAllChatRoomMessages();
        QChatUser.deleteAllChatUsers();
    }

    public void clearSecureStorage() {
        // Looks up the same two folders touched at start-up plus the password folder, then deletes
        // all three directories.
        File encryptedFolder = FileSystemHelper.getInternalApplicationEncryptedFolder(this);
        File decryptedFolder = FileSystemHelper.getInternalApplicationDecryptedFolder(this);
        File passwordFolder = FileSystemHelper.getPasswordFolder(this);

        FileSystemHelper.deleteDirectory(encryptedFolder);
        FileSystemHelper.deleteDirectory(decryptedFolder);
        FileSystemHelper.deleteDirectory(passwordFolder);
    }

    // GETTERS AND SETTERS -------------------------------------------------------------------------
    public ServerCommunication getServerCommunicationModule() {
        return serverCommunication;
    }

    // OVERRIDE METHODS --------------------------------------------------------------------------
    @Override
    public void onTerminate() {
        closeConnectionsToDatabases();
        super.onTerminate();
    }

    public RingingService getRingingService() {
        return ringingService;
    }

    /**
     * Returns the single log built in onCreate, so every caller appends to and reads the same
     * list.
     */
    public EventLog getDebugEventLog () {
        return debugEventLog;
    }
}
