/*
 * Keeps one shared socket.io connection and one Volley request queue for the app. connectToServer
 * registers an EmitListener for every name in Events.EVENTS, and each listener calls back into
 * onEvent. onEvent turns the raw payload into a typed object, applies local database changes for
 * some events, and posts the object on the EventBus after a delay. Outgoing requests go through
 * emit, which serializes the payload to JSON and attaches a BaseAck that handles the server's
 * reply. HTTPS file transfers are queued on the Volley queue, whose connections use an SSLContext
 * built from a bundled certificate. A login request is sent on every connect, and reconnection
 * attempts start on every disconnect.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.shared.MessageChatSocketObject;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;
import com.ralvizo.shared.socketCommunicationObjects.DisconnectSocketObject;

import de.greenrobot.event.EventBus;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.AutoConnector;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.RequestObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.LoginRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.ContactSocketObject;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.MessageSocketObject;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseProcedures;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.core.utils.Strings;
import belrilor.ralvizo.com.belrilor.debug.Log;

/**
 * Singleton class for socket connection and sending https requests.
 *
 * @see AutoConnector for automatic reconnection of socket when connection is broken.
 */
public final class SocketAndHTTPCommunicationManager implements EmitListener.EventListener {

    /**
     * Read once at class initialisation. The system property "chat.server.url" overrides the
     * literal default when it is set.
     */
    private static final String SOCKET_SERVER_URL = System.getProperty("chat.server.url",
            "https://chat-server.example:443/?__sails_io_sdk" + "_version=0.13.8");

    /**
     * Package-private, so only classes in this package can read this base address.
     */
    static final String HTTPS_SERVER_URL = "https://chat-server.example:443/";

    /**
     * Created eagerly when the class first loads, using the application instance as the context.
     * BaseApplication.getInstance() must already return the application before any code touches
     * this class.
     */
    private static final SocketAndHTTPCommunicationManager INSTANCE =
            new SocketAndHTTPCommunicationManager(BaseApplication.getInstance());

    /**
     * Timer.schedule takes milliseconds, so 3000 means posts to the EventBus run about three
     * seconds after the event arrives.
     */
    private static final int TIMER_DELAY = 3000;

    private final RequestQueue requestQueue;
    /**
     * Stays null until the first connect(). After that it is only ever replaced, never reset to
     * null, so disconnect() keeps the old socket for reuse.
     */
    private Socket mSocket = null;

    /**
     * Builds the HTTP side: a disk cache plus a HurlStack whose connections get the custom SSL
     * socket factory. The queue is started here, so requests added later are dispatched without
     * any further call.
     */
    public SocketAndHTTPCommunicationManager(Context context) {
        HTTPCache httpCache = new HTTPCache(context);
        HurlStack hurlStack = new HurlStack() {

            @Override
            protected HttpURLConnection createConnection(final URL url) throws IOException {
                // The cast assumes an https URL. A plain http URL would make createConnection
                // throw ClassCastException.
                final HttpsURLConnection urlConnection = (HttpsURLConnection) super
                        .createConnection(url);

                // getSSLContext runs again for every connection, rereading the certificate
                // resource each time. If it throws, the exception is printed and the connection
                // keeps its default socket factory.
                try {
                    urlConnection.setSSLSocketFactory(getSSLContext().getSocketFactory());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return urlConnection;
            }
        };
        BasicNetwork network = new BasicNetwork(hurlStack);
        requestQueue = new RequestQueue(httpCache.getCache(), network);
        requestQueue.start();
    }

    public static SocketAndHTTPCommunicationManager get() {
        return INSTANCE;
    }

    /**
     * forceNew makes a fresh connection manager each time. Listeners are attached before
     * connecting so the CONNECT event is caught. If IO.socket throws, the error is logged and
     * mSocket keeps its previous value, which may be null.
     */
    private void connectToServer() {
        try {
            IO.Options options = new IO.Options();
            options.secure = true;
            options.port = 1338;
            options.reconnection = true;
            options.forceNew = true;

            mSocket = IO.socket(SOCKET_SERVER_URL, options);

            //set events
            for (String eventName : Events.EVENTS.keySet()) {
                mSocket.on(eventName, new EmitListener(eventName, this));
            }

            // mSocket is non-null at this point, so connect() takes its mSocket.connect() branch
            // and does not recurse back into connectToServer.
            connect();
        } catch (Exception e) {
            Log.p(e);
        }
    }

    /**
     * Handle incoming emits from server.
     *
     * @param event name of socket event.
     * @param data  data from server.
     */
    @Override
    public void onEvent(final String event, final String data) {
        // objectify never returns null, so every event, including unknown ones, has an object for
        // the delayed post at the end.
        final Object object = objectify(event, data);

        if (event.equals(Events.CONNECT)) {
            // Runs on every CONNECT, including reconnects, so the stored user is logged in again
            // each time the socket comes back.
            sendLoginRequest();
            BaseApplication.getInstance().getDebugEventLog().addToLog("connected to server");
        }

        if (event.equals(Events.DISCONNECT)) {
            // The disconnect object is posted immediately here and posted again by the delayed
            // post at the end of this method.
            EventBus.getDefault().post(object);
            // A new AutoConnector is created for each disconnect event.
            new AutoConnector().startReconnectionAttempts();
            BaseApplication.getInstance().getDebugEventLog().addToLog(
                    "disconnect from server");
        }

        if (event.equals(Events.CHAT_ROOM_MESSAGE)) {
            // The cast holds only if Events.EVENTS maps this event to MessageSocketObject.
            final MessageSocketObject messageSocketObject = (MessageSocketObject) object;
            Log.p(":)", messageSocketObject.toString());

            // Ordinary messages are stored in the database. Call messages are not stored; they are
            // rewrapped as MessageChatSocketObject and posted after TIMER_DELAY on their own timer
            // thread.
            if (MessageType.CALL_MESSAGE.getMessageType() != messageSocketObject.getType().intValue()) {
                DatabaseProcedures.createNewOrUpdateMessage(messageSocketObject);
            } else {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MessageChatSocketObject messageChatSocketObject = new
                                MessageChatSocketObject(messageSocketObject.getUuid(),
                                messageSocketObject.getType(), messageSocketObject.getUser(),
                                messageSocketObject.getChatroom(), messageSocketObject.getText(),
                                messageSocketObject.getId(),
                                messageSocketObject.getUpdatedAt(),
                                messageSocketObject.getCreatedAt());
                        EventBus.getDefault().post(messageChatSocketObject);
                    }
                }, TIMER_DELAY);
            }
            // Sent for both ordinary messages and call messages once they have been handled
            // locally.
            ServerCommunicator.sendRemoveMessageEvent(messageSocketObject);
        } else if (event.equals(Events.CHAT_ROOM_USER)) {
            DatabaseProcedures.synchronizeChatRooms();
        } else if (event.equals(Events.NEW_USER_REQUEST)) {
            // These casts, including the String casts below, hold only when Events.EVENTS maps
            // each of these event names to the matching class.
            DatabaseProcedures.changeContact((ContactSocketObject) object);
        } else if (event.equals(Events.CHAT_ROOM_DELETE_MESSAGE)) {
            DatabaseProcedures.deleteChatRoomWithMessages((String) object);
        } else if (event.equals(Events.CONTACT_REMOVED)) {
            DatabaseProcedures.removeContact((String) object);
        }

        // Applies to every event, including CONNECT and DISCONNECT. Each call creates a new Timer
        // with its own background thread, so the post happens off the socket thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(object);

            }
        }, TIMER_DELAY);
    }

    /**
     * @return true if socket is connected
     */
    public boolean isConnected() {
        // Also false before the first connect, when mSocket is still null.
        return mSocket != null && mSocket.connected();
    }

    /**
     * Open socket connection.
     */
    public synchronized void connect() {
        // Three cases: already connected does nothing, an existing socket is reconnected in place,
        // and no socket at all builds a new one. The method is synchronized, so two threads cannot
        // both build a socket.
        if (!isConnected()) {
            if (mSocket != null) {
                mSocket = mSocket.connect();
            } else {
                connectToServer();
            }
        }
    }

    /**
     * Close socket connection.
     */
    public synchronized void disconnect() {
        if (mSocket != null) {
            Log.p(this, "disconnect");
            // The socket reference is kept, so a later connect() reconnects this same socket.
            mSocket = mSocket.disconnect();
        }
    }

    /**
     * Emit socket event.
     *
     * @param object   Object to emit.
     * @param method   Header method
     * @param callBack Ack object.
     * @return true if emit was successful
     */
    public synchronized boolean emit(final @NonNull Object object, final @Nullable RequestObject.HttpMethod
            method, final @Nullable BaseAck callBack) {
        // When the socket is not connected, nothing is sent and the method returns false. Queuing
        // or retrying is left to the caller.
        if (isConnected()) {
            JSONObject jsonObject;
            try {
                // A JSONObject is sent as it is, a String is parsed as JSON text, and any other
                // object goes through Gson first. A String that is not a JSON object makes
                // JSONException, which is caught and returns false.
                if (object instanceof JSONObject) {
                    jsonObject = (JSONObject) object;
                } else {
                    final String data;
                    if (object instanceof String) {
                        data = (String) object;
                    } else {
                        data = Strings.GSON.toJson(object);
                    }
                    jsonObject = new JSONObject(data);
                }

                // The HTTP method name is used as the socket event name, and callBack receives the
                // server's reply. A null method makes a NullPointerException, which the catch
                // below turns into false.
                mSocket.emit(method.getHttpMethodName(), jsonObject, callBack);
                return true;
            } catch (Exception e) {
                Log.p(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Add request to requestQueue for sending files to server via https.
     *
     * @param request request for sending via https.
     */
    public synchronized void sendFileViaHttps(final Request request) {
        // Only enqueues the request. The result goes to the request's own listeners on the running
        // queue.
        requestQueue.add(request);
    }

    /**
     * Add request to requestQueue for downloading files from server.
     *
     * @param request request for downloading from server
     */
    public synchronized void downloadFileViaHttps(Request request) {
        requestQueue.add(request);
    }

    @NonNull
    private Object objectify(final @NonNull String event, final @Nullable String data) {
        final Class objectClass = Events.EVENTS.get(event);
        if (objectClass != null) {
            final Object objectToParse = Strings.create(data, objectClass);
            return objectToParse == null ? Strings.create(objectClass) : objectToParse;
        }

        if (Events.DISCONNECT.equalsIgnoreCase(event)) {
            return new DisconnectSocketObject(data);
        }

        return new Object();
    }

    private void sendLoginRequest() {
        // Nothing is sent unless a stored user has both a password and a PIN.
        if (QLocalUser.existAtLeastOneUserWithPasswordAndPin()) {
            final LocalUser localUser = QLocalUser.getLocalUser();
            LoginRequest loginRequest = new LoginRequest(localUser.getLocalUserEmail(), localUser
                    .getLocalUserPassword());
            SocketObject<LoginRequest> socketObject = new SocketObject<>(loginRequest);
            // The ack has the restart flag set, so a 403 reply to this login wipes local data and
            // relaunches the app (see BaseAck).
            SocketAndHTTPCommunicationManager.get().emit(socketObject, loginRequest.getMethod(),
                    new BaseAck(ApiMethod.LOGIN, true));
        }
    }

    /**
     * Get instance of SSLContext.
     *
     * @return SSLContext
     * @throws CertificateException
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    protected SSLContext getSSLContext() throws CertificateException, IOException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The certificate is read from a bundled raw resource, and the finally block closes the
        // stream even when parsing fails.
        InputStream caInput = BaseApplication.getInstance().getResources().openRawResource
                (R.raw.untrusted_certificate);
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            // The cast holds because a CertificateFactory for X.509 produces X509Certificate
            // objects.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            try {
                caInput.close();
            } catch (IOException e) {
                android.util.Log.e("CommCommu", "getSSLContext: Error closing stream");
            }
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) creates an empty keystore. Without it, setCertificateEntry throws
        // KeyStoreException because the store is not initialised.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        // The factory is built only from the single bundled certificate, so its trust managers
        // accept chains that lead to that certificate.
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is presented, and a null SecureRandom
        // selects the default source.
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext;
    }

    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        // Only the first trust manager is kept, cast to X509TrustManager. All checks below
        // delegate to it.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(
                            X509Certificate[] certs, String authType) {
                        // A non-empty chain has only its first certificate's validity dates
                        // checked. A null or empty chain goes to the original manager. A
                        // CertificateException is logged as a warning and not rethrown.
                        try {
                            if (certs != null && certs.length > 0) {
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            android.util.Log.w("checkClientTrusted", e.toString());
                        }
                    }

                    @Override
                    public void checkServerTrusted(
                            X509Certificate[] certs, String authType) throws CertificateException {
                        // The leaf certificate's dates are checked first, then the full chain is
                        // checked against the bundled certificate. An exception from either step
                        // rejects the connection.
                        if (certs != null && certs.length > 0) {
                            certs[0].checkValidity();
                        }
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    /**
     * Holds the Volley disk cache, stored under a "cache" folder inside the app's internal folder.
     */
    private class HTTPCache {

        private final Cache cache;

        public HTTPCache(Context context) {
            File rootCache = FileSystemHelper.getInternalApplicationFolder(context);
            File cacheDir = new File(rootCache, "cache");
            // 1024 * 1024 = 1,048,576 bytes. DiskBasedCache removes entries once the total grows
            // beyond this size.
            cache = new DiskBasedCache(cacheDir, 1024 * 1024); // 1MB cap
        }

        public Cache getCache() {
            return cache;
        }
    }
}
