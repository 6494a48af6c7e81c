/*
 * Holds one call-log row, read from a cursor or built in memory. The state is kept as its stored
 * integer and the time as epoch milliseconds, and the getters turn these back into a CallState and
 * a Date for callers.
 */
package belrilor.ralvizo.com.belrilor.core.database.businnessObjects;

import android.database.Cursor;

import java.util.Date;

public class Call {

    public enum CallState {
        INCOMING, OUTGOING, MISSED, UNDEFINED
    }

    private final Long timestamp;
    private final Integer callState;
    private final Integer userId;
    private final String externalId;

    public Call(Cursor c) {
        this.timestamp = c.getLong(c.getColumnIndex("call_timestamp"));
        this.callState = c.getInt(c.getColumnIndex("call_state"));
        this.userId = c.getInt(c.getColumnIndex("usr_id"));
        this.externalId = c.getString(c.getColumnIndex("call_external_id"));
    }

    public Call(Integer userId, Integer callState, Long timestamp, String externalId) {
        this.timestamp = timestamp;
        this.callState = callState;
        this.userId = userId;
        this.externalId = externalId;
    }

    /**
     * Stamps the call with the current wall-clock time in milliseconds.
     */
    public Call(Integer userId, Integer callState, String externalId) {
        this(userId, callState, System.currentTimeMillis(), externalId);
    }

    public Date getTimestamp() {
        Date date = new Date();
        date.setTime(timestamp);
        return date;
    }

    /**
     * Compares the stored integer with each enum ordinal, so 2 gives MISSED; a value with no
     * matching ordinal, such as 7, falls back to UNDEFINED.
     */
    public CallState getCallState() {
        CallState[] callStates = CallState.values();
        for (int i = 0; i < callStates.length; i++) {
            if (callStates[i].ordinal() == callState)
                return callStates[i];
        }
        return CallState.UNDEFINED;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getExternalId() {
        return externalId;
    }
}
