/*
 * Keeps an in-memory list of debug messages, each stamped with the time it was added. It notifies
 * at most one registered listener after every addition. getLogList returns the live list itself,
 * so holders see later entries.
 */
package belrilor.ralvizo.com.belrilor.base;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;

public class EventLog {

    public interface EventLogListener {
        void logHasChanged();
    }

    private ArrayList<Pair<Date, String>> debugEventList = new ArrayList<>();
    private EventLogListener eventLogListener;

    EventLog() {

    }

    public void addToLog(String text) {
        debugEventList.add(new Pair<Date, String>(new Date(), text));
        if (eventLogListener != null)
            eventLogListener.logHasChanged();
    }

    public void registerListener(EventLogListener listener) {
        // Replaces any earlier listener; only one is kept at a time.
        eventLogListener = listener;
    }

    public void unregisterListener() {
        eventLogListener = null;
    }

    public ArrayList<Pair<Date,String>> getLogList() {
        return debugEventList;
    }
}
