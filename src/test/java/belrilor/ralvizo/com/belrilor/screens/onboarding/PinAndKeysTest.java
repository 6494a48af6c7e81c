/*
 * Drives the PIN and key screens under Robolectric against the server that StandIn starts once per
 * class. pinCreation stores an account, opens PIN creation with its email, taps one digit button
 * per character and submits. The tests then check the stored code and the next screen. The key
 * tests store an account that has a PIN and open the key screen. They check that the stored
 * strings form one working RSA pair and are also held in the chat user row and on the server.
 * Screens opened through the Onboarding helpers are released after each test, so one test's
 * activities do not reach the next.
 */
package belrilor.ralvizo.com.belrilor.screens.onboarding;

import static belrilor.ralvizo.com.belrilor.screens.onboarding.Onboarding.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyFactory;
import java.security.Provider;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.generateKey.GenerateKeysActivity;
import belrilor.ralvizo.com.belrilor.screens.pin.pinCreation.PinCreationActivity;
import belrilor.ralvizo.com.belrilor.testing.OtherDevice;
import belrilor.ralvizo.com.belrilor.testing.StandIn;
import com.ralvizo.chat.database.queries.QChatUser;

/** Creating the PIN and generating the keys, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class PinAndKeysTest {

    /**
     * Application context, needed to build the explicit intents for the screens under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void releaseScreens() {
        release();
    }

    /**
     * Returns the screen once the taps are done. The digits arrive as a string, so "427" taps
     * three buttons and then submit, leaving one field empty.
     */
    private Activity pinCreation(String email, String digits) throws Exception {
        storeAccount(email, "secret1", null);
        Activity screen = open(PinCreationActivity.class, new Intent(context, PinCreationActivity.class)
                .putExtra(PinCreationActivity.Parameters.REGISTERED_USER_EMAIL_EXTRAS_KEY, email));
        for (char digit : digits.toCharArray()) {
            // Each char picks its button by resource name, so '4' looks up the id named number4 in
            // the screen's package. A char with no such id gives id 0.
            click(screen, screen.getResources().getIdentifier("number" + digit, "id", screen.getPackageName()));
        }
        click(screen, R.id.pin_creation_fragment__submit);
        return screen;
    }

    @Test
    public void fourDigitsAndSubmitStoreThePinAndOpenKeyGeneration() throws Exception {
        Activity screen = pinCreation("gus@example.com", "4271");

        // The four tapped digits come back as one integer: tapping 4, 2, 7, 1 stores 4271.
        assertEquals(4271, QLocalUser.getLocalUser().getLocalUserCode().intValue());
        assertEquals(GenerateKeysActivity.class.getName(), nextIntent(1000).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fewerDigitsShowTheToastAndStoreNothing() throws Exception {
        Activity screen = pinCreation("hal@example.com", "427");

        assertEquals(screen.getString(R.string.pin_creation__pin_not_entered), ShadowToast.getTextOfLatestToast());
        assertFalse(QLocalUser.existAtLeastOneUserWithPasswordAndPin());
        // Nothing was started, so the short PIN leaves the user on this screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Submit stays enabled, so the user can complete the PIN and submit again.
        assertTrue(screen.findViewById(R.id.pin_creation_fragment__submit).isEnabled());
    }

    @Test
    public void keyGenerationStoresAPairPublishesThePublicKeyAndOpensTheContactList() throws Exception {
        storeAccount("ivy@example.com", "secret1", "1234");
        // The reconnect comes after the account is stored, so the connection belongs to this
        // account when the public key is published.
        reconnect();
        open(GenerateKeysActivity.class, null);

        assertEquals(ContactListActivity.class.getName(), nextIntent(30000).getComponent().getClassName());
        LocalUser user = QLocalUser.getLocalUser();
        // Encrypting with the stored public key and then decrypting with the stored private key
        // gives back the same bytes only when the two Base64 strings, X.509 and PKCS#8 encoded,
        // belong to one RSA pair.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(user.getLocalUserPublicKey(), Base64.DEFAULT))));
        byte[] sealed = rsa.doFinal("pair".getBytes());
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(user.getLocalUserPrivateKey(), Base64.DEFAULT))));
        assertArrayEquals("pair".getBytes(), rsa.doFinal(sealed));
        // The chat user row must hold exactly the same two strings as the local user, read by
        // column name.
        Cursor chatUser = QChatUser.getLocalChatUser();
        chatUser.moveToFirst();
        assertEquals(user.getLocalUserPublicKey(), chatUser.getString(chatUser.getColumnIndexOrThrow("chat_user__local_user__public_key")));
        assertEquals(user.getLocalUserPrivateKey(), chatUser.getString(chatUser.getColumnIndexOrThrow("chat_user__local_user__private_key")));

        // Another user who asks for the contact sees the key the server holds.
        barrier();
        // A second account on the same server adds this user as a contact by remote id. The first
        // entry of its contact list then carries the public key the server was given.
        OtherDevice other = new OtherDevice();
        other.signUp("jay@example.com", "secret1");
        other.request("post", "/contact", new JSONObject().put("user", user.getLocalUserRemoteUserId()));
        JSONObject contact = other.request("get", "/contact", null).getJSONArray("body").getJSONObject(0);
        other.close();
        assertEquals(user.getLocalUserPublicKey(), contact.getString("publicKey"));
    }
    @Test
    public void turningTheScreenAfterTheKeysAreMadeKeepsThem() throws Exception {
        storeAccount("kai@example.com", "secret1", "1234");
        // setup() runs create, start and resume. track registers this instance with the Onboarding
        // helpers like a screen from open().
        ActivityController<GenerateKeysActivity> screen = Robolectric.buildActivity(GenerateKeysActivity.class).setup();
        track(screen.get());
        // Waits up to 15000 ms for the generated-key label. Only then is the private key read, so
        // there is a value to compare after recreation.
        StandIn.waitFor("the keys", 15000, () -> screen.get().findViewById(R.id.generate_pin_fragment__key_is_generated_TV).getVisibility() == View.VISIBLE);
        String made = QLocalUser.getLocalUser().getLocalUserPrivateKey();

        // recreate() destroys the activity and builds a new one from its saved state, as a
        // rotation does. The new instance is tracked as well.
        track(screen.recreate().get());

        assertEquals(ContactListActivity.class.getName(), nextIntent(30000).getComponent().getClassName());
        // An unchanged private key shows that the recreated screen kept the pair instead of
        // generating a second one.
        assertEquals(made, QLocalUser.getLocalUser().getLocalUserPrivateKey());
    }

    /** Without RSA (no provider for it) no keys are made, and the screen does not say they were. */
    @Test
    public void aFailedKeyGenerationIsNotShownAsDone() throws Exception {
        storeAccount("lex@example.com", "secret1", "1234");
        // The full provider order is recorded before anything is removed, so each removed provider
        // can go back to its old place.
        List<Provider> all = Arrays.asList(Security.getProviders());
        Provider[] rsa = Security.getProviders("KeyPairGenerator.RSA");
        for (Provider provider : rsa) {
            // Removes every provider offering an RSA KeyPairGenerator, so the screen's request for
            // one cannot be met.
            Security.removeProvider(provider.getName());
        }
        try {
            Activity screen = open(GenerateKeysActivity.class, null);
            // The returned intent is ignored. The call only gives the screen time to act on the
            // failure before its views are read.
            nextIntent(30000);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.generate_pin_fragment__generate_key_TV).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.generate_pin_fragment__key_is_generated_TV).getVisibility());
            assertTrue(QLocalUser.getLocalUser().keyIsNotCorrect());
        } finally {
            for (Provider provider : rsa) {
                // insertProviderAt counts from 1 while indexOf counts from 0, so a provider that
                // sat at index 2 goes back to position 3. getProviders returns the removed ones in
                // preference order, so earlier positions are refilled first and later positions
                // come out right.
                Security.insertProviderAt(provider, all.indexOf(provider) + 1);
            }
        }
    }
}
