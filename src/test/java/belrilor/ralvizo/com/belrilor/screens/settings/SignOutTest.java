/*
 * Checks signing out from settings. It runs in its own class because signing out ends the server
 * session of the socket that the whole process shares. The test fills local storage, waits until
 * the socket is logged in, and then signs out with confirmation. Settings finishes with a result
 * that is passed back to the contact list by hand. The test then requires the login screen, an
 * empty local user, empty file and password folders, and a socket the server now refuses.
 */
package belrilor.ralvizo.com.belrilor.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.ApiMethod;
import belrilor.ralvizo.com.belrilor.core.communication.socket.communicationObjects.baseObjects.BaseAck;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.requests.users.GetAllContactsRequest;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.SocketObject;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.loginRegistration.LoginRegistrationActivity;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

import static belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageTest.loggedInUser;
import static belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageTest.next;
import static belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageTest.store;

/** Sign out, in a class of its own: it ends the server session of the process-wide socket. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /** The status the stand-in answers to a request that needs a logged-in socket, on the app's socket. */
    private static int sessionStatus() throws Exception {
        // Zero means no answer yet, so the wait below ends on the first reply.
        AtomicInteger status = new AtomicInteger();
        GetAllContactsRequest request = new GetAllContactsRequest();
        SocketAndHTTPCommunicationManager.get().emit(new SocketObject<>(request), request.getMethod(), new BaseAck(ApiMethod.GET_ALL_CONTACTS) {
            @Override
            public void call(Object... args) {
                // An answer containing statusCode 200 counts as 200, and any other answer counts
                // as 403.
                status.set(args[0].toString().contains("\"statusCode\":200") ? 200 : 403);
            }
        });
        StandIn.waitFor("the stand-in's answer", 10000, () -> status.get() != 0);
        return status.get();
    }

    @Test
    public void signOutWipesLocalDataEndsTheSessionAndShowsTheChooser() throws Exception {
        StandIn.start();
        loggedInUser();
        Context app = RuntimeEnvironment.getApplication();
        store("a.png", new byte[10]);
        // Writes an entry file into the password folder so that the wipe has something to remove.
        FileSystemHelper.saveData(app, "entries", FileSystemHelper.createPassword(app).getAbsolutePath());
        ContactListActivity.startActivity(Robolectric.setupActivity(Activity.class), false);
        Activity contactList = next().get();
        // The contact list logs the socket in by itself, so the test polls until a request
        // succeeds.
        StandIn.waitFor("the automatic login", 10000, () -> sessionStatus() == 200);
        contactList.findViewById(R.id.contacts_drawer__fragment__settings_TV).performClick();
        Activity settings = next().get();

        settings.findViewById(R.id.settings_fragment__sign_out_B).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button's work is posted to the main looper, so the looper is idled before
        // checking that settings finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // The host's part: the finished screen's result goes back to the one that asked for it.
        shadowOf(contactList).receiveResult(shadowOf(contactList).getNextStartedActivityForResult().intent,
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // The contact list, given the sign-out result, must start the login screen and finish
        // itself.
        assertEquals(LoginRegistrationActivity.class, StandIn.launchNext().getClass());
        assertTrue(contactList.isFinishing());
        assertNull(QLocalUser.getLocalUser());
        // Both the encrypted folder and the password folder must be emptied.
        assertEquals(0, FileSystemHelper.getInternalApplicationEncryptedFolder(app).list().length);
        assertEquals(0, FileSystemHelper.getPasswordFolder(app).list().length);
        // The same request that succeeded before must now be refused, which shows the server
        // session ended.
        StandIn.waitFor("the session ended", 10000, () -> sessionStatus() == 403);
    }
}
