/*
 * Callbacks a keypad sends for digit presses, clearing and fingerprint success.
 */
package belrilor.ralvizo.com.belrilor.screens.pin.keyboard;

public interface KeyboardKeyEvent {

    void OnNumberButtonPressed(String keyboardButtonNumber);

    void OnSuccessFingerprintAuth();

    void OnClearPressed();
}
