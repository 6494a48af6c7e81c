/*
 * Pairs a socket event name with an optional payload of type T; the name-only constructor leaves
 * object null.
 */
package belrilor.ralvizo.com.belrilor.core.communication.socket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Object provides a simple object with event name and propper object.
 */
public final class Event<T> {

    //********* VARIABLES **********

    @NonNull public String event;
    @Nullable public T object;


    //********* CONSTRUCTORS **********

    public Event(@NonNull String event, @Nullable T object){
        this.event = event;
        this.object = object;
    }
    public Event(@NonNull String event) {
        this.event = event;
    }


    //********* EVENT MATCH **********

    public boolean match(@NonNull String event) {
        // The match ignores case, so "Message" matches "message". The argument must be non-null,
        // while a null stored name simply gives false.
        return event.equalsIgnoreCase(this.event);
    }


}
