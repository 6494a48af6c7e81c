package belrilor.ralvizo.com.belrilor.screens.pin.pinCreation;

/**
 * Implemented by the host activity. The fragment calls it with the assembled PIN.
 */
public interface PinCreationHandler {

    /**
     * This method responsible for getting  PIN from fragment's handler
     * and give to activity to save PIN via {@code QLocalUser} method
     *
     * @param pin String which contains entered PIN.
     */
    void savePin(String pin);

}
