/*
 * Calls the PIN fragment makes into its host for validation and launch values.
 */
package belrilor.ralvizo.com.belrilor.screens.pin.pinEnter;

public interface PinEnterHandler {
    boolean isPinValid(String pin);

    void finishActivity();

    int getMode();

    String getFileName();

    String getChatRoomId();
}
