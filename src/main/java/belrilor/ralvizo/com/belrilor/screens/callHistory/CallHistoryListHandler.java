/*
 * Receives call-history taps as remote user ids and deletions as call ids.
 */
package belrilor.ralvizo.com.belrilor.screens.callHistory;

public interface CallHistoryListHandler {
    void onCallClicked(Long remoteUserId);
    void deleteCall(Integer callId);
}
