/*
 * Keeps calling connect on the shared SocketAndHTTPCommunicationManager until it reports
 * connected, scheduling each follow-up check on a new java.util.Timer. The first check waits 3000
 * ms and each later one waits 2000 ms. The chain ends when isConnected returns true, either inside
 * the timer task or at the start of reconnect.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket.objects;

import java.util.Timer;
import java.util.TimerTask;

import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;

public final class AutoConnector {

    // timeout values
    private static final int BASE_TIMEOUT_VALUE = 3000;
    private static final int INCREMENT_VALUE = 2000;
    private static final int MAXIMUM_TIMEOUT_VALUE = 60000;

    public void startReconnectionAttempts(){
        // Starts the chain with the base delay, so the first check runs 3000 ms after the first
        // connect call.
        reconnect(SocketAndHTTPCommunicationManager.get(), BASE_TIMEOUT_VALUE);

    }

    private void reconnect(final SocketAndHTTPCommunicationManager communicationManager, final int timeout) {
        if (!communicationManager.isConnected()) {
            communicationManager.connect();

            BaseApplication.getInstance().getDebugEventLog().addToLog("manual attempt to connect, next attempt in " + String.valueOf(timeout) + " miliseconds");

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   // Fetches the manager again instead of reusing the parameter,
                                   // so the task checks whatever instance get returns when it
                                   // fires.
                                   final SocketAndHTTPCommunicationManager communicationManager = SocketAndHTTPCommunicationManager.get();
                                   if (!communicationManager.isConnected()) {
                                       // if not connected, attempt connect again
                                       reconnect(communicationManager, INCREMENT_VALUE);
                                   }
                               }
                           }, timeout
            );
        } else {
            // Reached on the first call if already connected, or if the connection completes
            // between the task's check and this one.
            BaseApplication.getInstance().getDebugEventLog().addToLog("unsuccessful manual connect attempt, end of manual attempts");
        }
    }
}
