/*
 * Walks a returning user who has a stored account and keys through PIN entry to the contact list.
 * The user starts from the launcher, the login screen or a shared file. pinEntry keeps creating
 * the next started screen until PIN entry appears, and enter types a PIN there. Fingerprint tests
 * first call fingerprintDevice, which installs an in-memory AndroidKeyStore provider and makes the
 * shadowed fingerprint and keyguard services report a usable sensor. The provider's Generator and
 * Store share one static key map, so keys can outlive a single test unless a test clears the map.
 */
package belrilor.ralvizo.com.belrilor.screens.onboarding;

import static belrilor.ralvizo.com.belrilor.screens.onboarding.Onboarding.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.contactList.ContactListActivity;
import belrilor.ralvizo.com.belrilor.screens.contactList.dialogs.FileShareActionDialogFragment;
import belrilor.ralvizo.com.belrilor.screens.fingerprint.FingerprintAuthenticationDialogFragment;
import belrilor.ralvizo.com.belrilor.screens.login.LoginActivity;
import belrilor.ralvizo.com.belrilor.screens.pin.pinEnter.PinEnterActivity;
import belrilor.ralvizo.com.belrilor.screens.splashScreen.SplashScreenActivity;
import belrilor.ralvizo.com.belrilor.testing.StandIn;

/** A returning user: PIN entry, fingerprint, the automatic login and a file shared into the app. */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest {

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
     * Joins the four PIN fields in order. An empty result means every field was cleared.
     */
    private static String pinFields(Activity screen) {
        String text = "";
        for (int field : new int[]{R.id.fragment_pin_creation__pin_1, R.id.fragment_pin_creation__pin_2,
                R.id.fragment_pin_creation__pin_3, R.id.fragment_pin_creation__pin_4}) {
            text += ((EditText) screen.findViewById(field)).getText();
        }
        return text;
    }

    /** From the given start to PIN entry, creating each screen the app starts on the way. */
    private static Activity pinEntry(Activity screen) throws Exception {
        // The starting screen is checked first. When it already is PIN entry, next() is never
        // called.
        while (!(screen instanceof PinEnterActivity)) {
            screen = next();
        }
        return screen;
    }

    @Test
    public void launcherLeadsToPinEntryWhereAWrongPinIsClearedAndTheRightOneOpensTheContactList() throws Exception {
        storeAccountWithKeys("kim@example.com");
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = pinEntry(open(SplashScreenActivity.class, launcher));

        // 2581 differs from 2580, the PIN these tests treat as right, only in the last digit. The
        // toast, the cleared fields and the absence of any start show that it was rejected.
        enter(screen, "2581");
        assertEquals(screen.getString(R.string.pin_enter__pin_not_correct), ShadowToast.getTextOfLatestToast());
        assertEquals("", pinFields(screen));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        enter(screen, "2580");
        assertEquals(ContactListActivity.class.getName(), nextIntent(1000).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRecognisedFingerprintOpensTheContactList() throws Exception {
        ShadowFingerprintManager fingerprints = fingerprintDevice(context);
        storeAccountWithKeys("lea@example.com");
        Activity screen = pinEntry(open(LoginActivity.class, null));

        View fingerprint = screen.findViewById(R.id.fingerprint_login_button);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        fingerprint.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by the tag myFragment. The check needs both the fingerprint
        // dialog type and a dialog that is showing.
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("myFragment");
        assertTrue(dialog instanceof FingerprintAuthenticationDialogFragment && dialog.getDialog().isShowing());

        // The shadow reports success to the callback that the dialog registered.
        fingerprints.authenticationSucceeds();
        assertEquals(ContactListActivity.class.getName(), nextIntent(1000).getComponent().getClassName());
    }

    /** A finger enrolled only after the PIN screen opened (no key could be made then) still opens the dialog. */
    @Test
    public void aFingerprintEnrolledWhileThePinScreenIsOpenStillOpensTheDialog() throws Exception {
        ShadowFingerprintManager fingerprints = fingerprintDevice(context);
        // With no enrolled finger, Generator refuses keys that require user authentication.
        // Clearing the shared map removes any key an earlier test made, so the screen opens
        // without one.
        fingerprints.setDefaultFingerprints(0);
        AndroidKeyStore.keys.clear();
        storeAccountWithKeys("liv@example.com");
        Activity screen = pinEntry(open(LoginActivity.class, null));

        // The finger is enrolled only now, so the dialog can only rely on a key made after the
        // screen opened.
        fingerprints.setDefaultFingerprints(1);
        screen.findViewById(R.id.fingerprint_login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("myFragment");
        assertTrue(dialog instanceof FingerprintAuthenticationDialogFragment && dialog.getDialog().isShowing());
    }

    /** A device without the fingerprint feature has no fingerprint service: the PIN alone unlocks. */
    @Test
    public void withoutAFingerprintServiceThePinOpensTheContactList() throws Exception {
        // getSystemService then returns no fingerprint service, as on a device without the
        // feature. The button is expected to be INVISIBLE rather than GONE, so it keeps its space
        // in the layout.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        storeAccountWithKeys("lou@example.com");
        Activity screen = pinEntry(open(LoginActivity.class, null));

        assertEquals(View.INVISIBLE, screen.findViewById(R.id.fingerprint_login_button).getVisibility());
        enter(screen, "2580");
        assertEquals(ContactListActivity.class.getName(), nextIntent(1000).getComponent().getClassName());
    }

    @Test
    public void eachConnectLogsInAgainWithTheStoredAccount() throws Exception {
        storeAccountWithKeys("max@example.com");

        // Two reconnects in a row must each end logged in, which GET /contact answering 200 after
        // each one shows.
        reconnect();
        assertEquals(200, ask("GET", "/contact"));
        reconnect();
        assertEquals(200, ask("GET", "/contact"));
    }

    @Test
    public void aSharedFileReachesTheContactListThroughUnlockAndIsOfferedForSharing() throws Exception {
        storeAccountWithKeys("ned@example.com");
        // The file lives in the app's own files directory and is shared as a file Uri in
        // EXTRA_STREAM, in an ACTION_SEND intent.
        File file = new File(context.getFilesDir(), "note.txt");
        Files.write(file.toPath(), "shared".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The splash finishes in onCreate, so a device neither starts nor resumes it.
        track(Robolectric.buildActivity(SplashScreenActivity.class, send).create().get());

        // The splash was only created, so next() picks up what it started and pinEntry continues
        // from there.
        Activity screen = pinEntry(next());
        enter(screen, "2580");
        // The screen started after the right PIN must be the contact list, and that is where the
        // share dialog has to appear.
        Activity list = next();

        assertEquals(ContactListActivity.class, list.getClass());
        // The dialog may appear some time after the list is created, so this polls for up to 20000
        // ms.
        StandIn.waitFor("the share dialog", 20000, () -> findShareDialog(list) != null);
        assertTrue(findShareDialog(list).getDialog().isShowing());
    }

    private static DialogFragment findShareDialog(Activity screen) {
        // Scans every attached fragment because the share dialog is found by type rather than by
        // tag. Null means it is not attached yet.
        for (android.app.Fragment fragment : screen.getFragmentManager().getFragments()) {
            if (fragment instanceof FileShareActionDialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** A device with a fingerprint sensor, an enrolled finger and a secure lock screen. */
    static ShadowFingerprintManager fingerprintDevice(Context context) {
        // The provider goes in at position 1, so a lookup by the name AndroidKeyStore finds it
        // first. It is added only when absent, so repeated calls reuse the one already installed.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.insertProviderAt(new AndroidKeyStore(), 1);
        }
        // Shadow.extract reaches the Robolectric shadow behind the real FingerprintManager, so the
        // test can set its answers.
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Detected hardware, one enrolled finger and a secure keyguard together make the
        // fingerprint button visible in these tests.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        return fingerprints;
    }

    /**
     * The host's part: Robolectric has no AndroidKeyStore, so this test supplies one that keeps
     * the AES keys the app generates for the fingerprint check in memory.
     */
    static final class AndroidKeyStore extends Provider {
        /**
         * Static, so the tests and every Store and Generator instance see the same map. Its
         * entries can outlive a single test, which is why one test clears it.
         */
        static final Map<String, Key> keys = new HashMap<>();

        AndroidKeyStore() {
            super("AndroidKeyStore", "1.0", "test AndroidKeyStore");
            // Each Service overrides newInstance to build its SPI object directly, so the JCA
            // never has to load the class by name.
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Store();
                }
            });
            // The type and algorithm strings are what KeyStore.getInstance("AndroidKeyStore") and
            // KeyGenerator.getInstance("AES", "AndroidKeyStore") are matched against.
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Generator();
                }
            });
        }
    }

    static final class Generator extends KeyGeneratorSpi {
        /**
         * Set by the parameter init and used by engineGenerateKey as the map key. It stays null
         * until that init has run.
         */
        private String alias;

        /**
         * An init without a spec keeps no alias and checks nothing.
         */
        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // The parameters must be a KeyGenParameterSpec, since they are cast without a check.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            // As on a device, a key that each use must unlock with a finger needs an enrolled one.
            if (((KeyGenParameterSpec) params).isUserAuthenticationRequired() && !RuntimeEnvironment.getApplication()
                    .getSystemService(FingerprintManager.class).hasEnrolledFingerprints()) {
                throw new InvalidAlgorithmParameterException("At least one fingerprint must be enrolled");
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 random bytes make a 256-bit AES key. It is put in the map under the alias before
            // it is returned, so Store.engineGetKey can find it later.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            AndroidKeyStore.keys.put(alias, key);
            return key;
        }
    }

    static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Returns null for an unknown alias. The password is ignored.
            return AndroidKeyStore.keys.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // Only secret keys are kept, so there is never a certificate to return.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Keys set through the KeyStore go into the same static map that Generator fills.
            AndroidKeyStore.keys.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Removing an alias that is absent leaves the map unchanged.
            AndroidKeyStore.keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(AndroidKeyStore.keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return AndroidKeyStore.keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return AndroidKeyStore.keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry is a key entry, so this is the same as checking the alias is present.
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Nothing is written or read: store and load succeed without touching the stream, and the
         * map is the only storage.
         */
        @Override
        public void engineStore(java.io.OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(java.io.InputStream stream, char[] password) {
        }
    }
}
