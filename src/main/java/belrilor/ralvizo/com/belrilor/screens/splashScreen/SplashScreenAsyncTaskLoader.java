/*
 * Background loader that only waits 1.5 seconds and then returns a new placeholder Object. This
 * gives the splash screen its fixed delay off the UI thread.
 */
package belrilor.ralvizo.com.belrilor.screens.splashScreen;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class SplashScreenAsyncTaskLoader extends AsyncTaskLoader<Object> {
    Object object;

    public SplashScreenAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        try {
            // If the thread is interrupted, the trace is printed and a result is still returned
            // early.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return new Object();
    }
}
