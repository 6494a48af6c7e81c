package belrilor.ralvizo.com.belrilor.screens.splashScreen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belrilor.ralvizo.com.belrilor.screens.loginRegistration.LoginRegistrationActivity;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

/** The first run from the launcher; a returning user's start is in onboarding.ReturningUserTest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Test
    public void firstRunReachesLoginRegistrationChooser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        Activity screen = StandIn.waitForNext(10000);

        assertEquals(LoginRegistrationActivity.class, screen.getClass());
        assertEquals(null, StandIn.launchNext());
    }
}
