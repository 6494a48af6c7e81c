package belrilor.ralvizo.com.belrilor.screens.settings;

/**
 * Handler to be implemented by the container for the SettingsFragment
 */
public interface SettingsHandler {
    /**
     * Sends the ChangeProfileRequest to the server
     * @param isLocalUserVisible - true - user is visible to other users/false - user is not visible
     */
    void sendChangeProfileRequest(Boolean isLocalUserVisible);

    /**
     * Shows logout warning and sign out the user when confirmed
     */
    void signOut();

    /**
     * Recreates the current activity
     */
    void recreateActivity();

    /**
     * Restarts the current application
     */
    void restartApplication();
}
