/*
 * Host callbacks the active-call fragment depends on: the call ids and initial call type,
 * finishing the screen, and starting or stopping ringing and busy tones.
 */
package belrilor.ralvizo.com.belrilor.screens.activeCall;

public interface ActiveCallHandler {

    void finishActivity();

    String getCallId();

    ActiveCallFragment.CallType getCallType();

    Integer getRemoteUserRemoteId();

    Integer getChatRoomRemoteId();

    boolean isCallForMe();

    void stopRinging();

    void startBusySignal();

    void stopBusySignal();

    void startRingingSignal();

    void stopRingingSignal();
}
