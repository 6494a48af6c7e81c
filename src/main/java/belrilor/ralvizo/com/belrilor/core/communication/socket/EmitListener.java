/*
 * Adapts a socket.io Emitter listener so that each socket event reaches a shared EventListener
 * along with the name it was registered under. One instance is built per event name, so one
 * EventListener can serve all events and tell them apart by name.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket;

import android.support.annotation.NonNull;

import io.socket.emitter.Emitter;

import belrilor.ralvizo.com.belrilor.core.utils.Strings;

/**
 * This class is used as Listener to socket events. We need to use this because of data parsing.
 *
 * Event name is sent to emitter, so we can recognize, which event occured.
 */
public final class EmitListener implements Emitter.Listener {

    //********** VARIABLES **********

    @NonNull private final String mEvent;
    @NonNull private final EventListener mListener;

    public EmitListener(@NonNull String event, @NonNull EventListener listener) {
        mEvent = event;
        mListener = listener;
    }


    //********** CALL **********

    @Override
    public void call(Object... args) {
        // All arguments go to Strings.toString at once, so onEvent always gets one string, however
        // many arguments arrive.
        mListener.onEvent(mEvent, Strings.toString(args));
    }


    //********** EVENT LISTENER **********

    public interface EventListener {
        public void onEvent(String event, String data);
    }

}
