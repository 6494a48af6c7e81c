/*
 * Checks the connection warning on the storage screen and the password form after the server goes
 * away. StandIn is started inside the test because the test stops it. The test opens storage,
 * switches to passwords, opens the add form, and waits for a live connection. It then stops
 * StandIn and waits until both toolbars show the warning item. Tapping the warning on each screen
 * must offer a reconnect dialog. Saving the form and adding from storage must still work without a
 * server. The helpers come from SecureStorageTest.
 */
package belrilor.ralvizo.com.belrilor.screens.secureStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.communication.socket.SocketAndHTTPCommunicationManager;
import belrilor.ralvizo.com.belrilor.screens.passwords.PasswordActivity;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

import static belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageTest.loggedInUser;
import static belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageTest.menu;
import static belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageTest.next;
import static belrilor.ralvizo.com.belrilor.screens.secureStorage.SecureStorageTest.openStorage;

/** The connection warning of the storage and password screens, in a class of its own: the server goes away. */
@RunWith(RobolectricTestRunner.class)
public class LostConnectionTest {

    /**
     * Finds the warning item in the screen's toolbar menu; its visibility is what the test waits
     * on.
     */
    private static MenuItem warning(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.secure_storage_menu__connect_alert);
    }

    /**
     * Requires the newest dialog to be showing with the connection error title. The reset clears
     * Robolectric's record, so the next check cannot pass on this same dialog.
     */
    private static void assertReconnectOffered() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.common__connection_error_message_header), shadowOf(dialog).getTitle().toString());
        ShadowAlertDialog.reset();
    }

    @Test
    public void tappedWarningOffersReconnectAndTheMenuKeepsWorking() throws Exception {
        StandIn.start();
        loggedInUser();
        Activity storage = openStorage().get();
        // With the passwords tab selected, the add action opens the password form.
        storage.findViewById(R.id.passwords).performClick();
        menu(storage, R.id.secure_storage_menu__add_file);
        Activity form = next().get();
        // The connection must be up first, so the warnings that follow can only come from losing
        // it.
        StandIn.waitFor("the connection", 10000, () -> SocketAndHTTPCommunicationManager.get().isConnected());

        StandIn.stop();
        StandIn.waitFor("both warnings", 10000, () -> warning(storage).isVisible() && warning(form).isVisible());

        // The form's own warning must offer the reconnect dialog.
        menu(form, R.id.secure_storage_menu__connect_alert);
        assertReconnectOffered();
        ((TextView) form.findViewById(R.id.account_value)).setText("mail");
        ((TextView) form.findViewById(R.id.username_value)).setText("ann");
        ((TextView) form.findViewById(R.id.password_value)).setText("pw1");
        // The save runs with no server, and the form must still finish.
        menu(form, R.id.secure_storage_password__save);
        assertTrue(form.isFinishing());

        menu(storage, R.id.secure_storage_menu__connect_alert);
        assertReconnectOffered();
        menu(storage, R.id.secure_storage_menu__add_file);
        // After its warning, the storage screen's add item must still start PasswordActivity.
        assertEquals(PasswordActivity.class.getName(), shadowOf(storage).getNextStartedActivity().getComponent().getClassName());
    }
}
