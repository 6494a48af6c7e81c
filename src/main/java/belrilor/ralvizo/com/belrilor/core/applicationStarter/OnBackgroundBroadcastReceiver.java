/*
 * Waits one second after any broadcast arrives, then relaunches the app from the background unless
 * the active call screen is showing. In that case it marks the application as started from
 * background and starts the splash screen in a new task, with an extra that tells it a call is
 * ringing outside the application. The visibility flag is read when the delayed task runs, not
 * when the broadcast is received.
 */
package belrilor.ralvizo.com.belrilor.core.applicationStarter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ralvizo.shared.base.BaseApplication;

import belrilor.ralvizo.com.belrilor.screens.activeCall.ActiveCallActivity;
import belrilor.ralvizo.com.belrilor.screens.splashScreen.SplashScreenActivity;

public class OnBackgroundBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The Handler is bound to the thread running onReceive, so the Runnable runs on that same
        // thread 1000 ms later, after onReceive has already returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //If activity is visible then dont show up activity
                if (!ActiveCallActivity.ACTIVITY_IS_VISIBLE) {
                    Log.i(":))", "otvaram aplikaciu z pozadia");
                    //Starts our Splashscreen
                    BaseApplication.setStartedFromBackground(true);
                    Intent startupIntent = new Intent(context, SplashScreenActivity.class);
                    //Special indication because Splash must know if it needs to open the ringing activity
                    startupIntent.putExtra(SplashScreenActivity.RINGING_OUTSIDE_APPLICATION__BUNDLE_KEY, true);
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    startupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startupIntent);
                }
            }
        }, 1000);


    }

}
