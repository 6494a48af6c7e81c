/*
 * Callback the splash fragment fires once its timed loader finishes.
 */
package belrilor.ralvizo.com.belrilor.screens.splashScreen;

public interface SplashScreenHandler {

    void onSplashScreenTimeFinished();
}
