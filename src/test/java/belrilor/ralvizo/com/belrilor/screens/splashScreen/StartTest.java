package belrilor.ralvizo.com.belrilor.screens.splashScreen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belrilor.ralvizo.com.belrilor.core.database.DatabaseProcedures;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.loginRegistration.LoginRegistrationActivity;
import belrilor.ralvizo.com.belrilor.screens.pin.pinEnter.PinEnterActivity;
import belrilor.ralvizo.com.belrilor.testing.StandIn;
import com.ralvizo.shared.socketCommunicationObjects.LoginResponse;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        return StandIn.waitForNext(10000);
    }

    @Test
    public void firstRunReachesLoginRegistrationChooser() throws Exception {
        Activity screen = launch();

        assertEquals(LoginRegistrationActivity.class, screen.getClass());
        assertEquals(null, StandIn.launchNext());
    }

    @Test
    public void storedAccountWithPinReachesPinEntry() throws Exception {
        Object body = new Gson().fromJson("{\"user\":{\"id\":7,\"email\":\"ann@example.com\"}}", Object.class);
        DatabaseProcedures.addLoggedUserToDatabase(new LoginResponse(body, true), "secret1");
        QLocalUser.updatePIN("ann@example.com", "1234");

        Activity screen = launch();
        if (screen instanceof LoginRegistrationActivity) {
            screen = StandIn.launchNext();
        }
        while (screen != null && !(screen instanceof PinEnterActivity)) {
            screen = StandIn.launchNext();
        }
        assertEquals(PinEnterActivity.class, screen == null ? null : screen.getClass());
    }
}
