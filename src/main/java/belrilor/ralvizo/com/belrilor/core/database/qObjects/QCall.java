/*
 * Builds SQL text for call-history lists and performs call inserts, lookups, deletions and
 * seen-flag updates through the content provider's URIs. A call is stored with its state as an
 * enum ordinal, a millisecond timestamp, and a seen flag that starts at 0 only for missed calls.
 * The query-text methods join calls to remote users on usr_id, so each row carries the caller's
 * details, with the newest calls first.
 */
package belrilor.ralvizo.com.belrilor.core.database.qObjects;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import belrilor.ralvizo.com.belrilor.base.BaseApplication;
import belrilor.ralvizo.com.belrilor.core.database.DatabaseContentProvider;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call;
import belrilor.ralvizo.com.belrilor.core.database.tObjects.TCall;

public class QCall {

    /**
     * Returns query text rather than results. It matches calls whose external id contains the
     * search text anywhere, using LIKE with % on both sides.
     */
    public static String getCallByCallRemoteIdQuery(String searchString){

        // Doubles single quotes so the search text stays inside the SQL literal
        String escapedSearchString = searchString == null ? null : searchString.replace("'", "''");

        String query = "SELECT * FROM call as CALL \r\n" +
                " JOIN remote_user as REMOTE_USER \r\n" +
                " ON REMOTE_USER.rusr_remote_id" +
                " = CALL.usr_id\r\n" +
                " WHERE CALL.call_external_id like '%" + escapedSearchString + "%'\r\n" +
                " ORDER BY CALL.call_timestamp DESC";

        return query;
    }

    public static Integer createCall(Call call) {
        Integer callInsertedId = null;
        if (call != null) {
            // Only a missed call is inserted as unseen, and that is the flag getUnseenCalls later
            // selects on.
            boolean isMissed = call.getCallState().equals(Call.CallState.MISSED);
            Uri uri = QObject.getContentResolver().insert(DatabaseContentProvider.CONTENT_URI__CREATE_CALL, saveValues(call, isMissed));
            // The provider returns the URI of the new row, and its last segment is parsed as the
            // inserted id, so a URI ending in /42 yields 42.
            callInsertedId = Integer.valueOf(uri.getLastPathSegment());
        }
        return callInsertedId;
    }

    public static Call getCallByExternalCallId(String externalCallId) {

        Context context = BaseApplication.getInstance().getApplicationContext();

        String selection = "call_external_id =?";
        String[] selectionArgs = {externalCallId};

        // Only the first matching row is turned into a Call; when nothing matches, the result is
        // null.
        Cursor cursor = context.getContentResolver().query(DatabaseContentProvider.CONTENT_URI__GET_CALL_BY_EXTERNAL_ID, TCall.projection, selection, selectionArgs, null, null);
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
            return new Call(cursor);
        else
            return null;
    }

    public static Integer createCall(Integer userId, Call.CallState callState, String externalId) {
        // The enum is stored by its ordinal, so MISSED is saved as 2 and read back as MISSED by
        // Call.getCallState.
        Call call = new Call(userId, callState.ordinal(), externalId);
        return createCall(call);
    }

    public static void removeCall(Integer id) {
        String selection = "_id =?";
        String[] selectionArgs = {String.valueOf(id)};

        QObject.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__REMOVE_CALLS, selection, selectionArgs);
    }

    /**
     * Deletes every row that shares this call's external id, not a single row by its id.
     */
    public static void removeCall(Call call) {
        String selection = "call_external_id =?";
        String[] selectionArgs = {String.valueOf(call.getExternalId())};

        QObject.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__REMOVE_CALLS, selection, selectionArgs);
    }

    public static void removeAllCalls() {
        QObject.getContentResolver().delete(DatabaseContentProvider.CONTENT_URI__REMOVE_CALLS, null, null);
    }

    /**
     * No selection is passed, so every call row is marked as seen.
     */
    public static void setAllCallsAsSeen() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        ContentValues updateValues = new ContentValues();
        updateValues.put("call__seen", "1");
        context.getContentResolver().update(DatabaseContentProvider.CONTENT_URI__UPDATE_CALLS, updateValues, null, null);
    }

    public static CursorLoader getAllUnseenMissedCallsCursorLoader(Context context) {
        // No selection or sort order is given, so the rows the loader returns are decided by the
        // provider for this URI.
        return new CursorLoader(context, DatabaseContentProvider.CONTENT_URI__GET_UNSEEN_CALLS, TCall.projection, null, null, null);
    }

    /**
     * Rebuilds the row from the Call's getters, so the state goes back through its ordinal and the
     * time through Date.getTime, giving the same millisecond value.
     */
    private static ContentValues saveValues(Call call, boolean isMissedCall) {
        Integer seen;
        if (isMissedCall)
            seen = 0;
        else
            seen = 1;

        ContentValues values = new ContentValues();
        values.put("call_state", call.getCallState().ordinal());
        values.put("call_timestamp", call.getTimestamp().getTime());
        values.put("usr_id", call.getUserId());
        values.put("call_external_id", call.getExternalId());
        values.put("call__seen", seen);
        return values;
    }

    public static String getAllCalls() {
        String query = "SELECT * FROM call as CALL \r\n" +
                " JOIN remote_user as REMOTE_USER \r\n" +
                " ON REMOTE_USER.rusr_remote_id" +
                " = CALL.usr_id\r\n" +
                " ORDER BY CALL.call_timestamp DESC";

        return query;
    }

    public static String getUnseenCalls(){
        String query = "SELECT * FROM call as CALL \r\n" +
                " WHERE call__seen = 0";
        return query;
    }
}
