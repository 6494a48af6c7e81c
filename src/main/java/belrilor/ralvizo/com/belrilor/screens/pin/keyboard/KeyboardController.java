package belrilor.ralvizo.com.belrilor.screens.pin.keyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.fingerprint.FingerprintAuthenticationDialogFragment;
import belrilor.ralvizo.com.belrilor.screens.pin.pinEnter.PinEnterActivity;

/**
 * Connects the shared digit keypad to a KeyboardKeyEvent listener. On PinEnterActivity only, it
 * also sets up fingerprint login backed by an AES key in the Android Key Store.
 */
public class KeyboardController {

    private static final String DIALOG_FRAGMENT_TAG = "myFragment";
    /**
     * Key Store alias. createKey and initCipher must both use this same name.
     */
    private static final String DEFAULT_KEY_NAME = "default_key";


    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;

    KeyboardKeyEvent keyboardListener;
    View keyboardLayout;
    Activity activity;

    View[] numberButtons;

    View clearButton;
    View fingerprintLoginButton;

    /**
     * All buttons are bound immediately, so keyboardLayout must already contain every keypad view.
     */
    public KeyboardController(Activity activity, View keyboardLayout, KeyboardKeyEvent keyboardListener) {
        this.activity = activity;
        this.keyboardLayout = keyboardLayout;
        this.keyboardListener = keyboardListener;

        initialize();
    }


    private void initialize() {
        numberButtons = new View[10];


        clearButton = keyboardLayout.findViewById(R.id.keyboard_clear);

        fingerprintLoginButton = keyboardLayout.findViewById(R.id.fingerprint_login_button);

        numberButtons[0] = keyboardLayout.findViewById(R.id.number0);
        numberButtons[1] = keyboardLayout.findViewById(R.id.number1);
        numberButtons[2] = keyboardLayout.findViewById(R.id.number2);
        numberButtons[3] = keyboardLayout.findViewById(R.id.number3);
        numberButtons[4] = keyboardLayout.findViewById(R.id.number4);
        numberButtons[5] = keyboardLayout.findViewById(R.id.number5);
        numberButtons[6] = keyboardLayout.findViewById(R.id.number6);
        numberButtons[7] = keyboardLayout.findViewById(R.id.number7);
        numberButtons[8] = keyboardLayout.findViewById(R.id.number8);
        numberButtons[9] = keyboardLayout.findViewById(R.id.number9);



        for (int i = 0; i < 10; i++) {
            numberButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The digit reported is the button's view tag, not the loop index. Every
                    // number button needs a tag in the layout, or a click throws
                    // NullPointerException.
                    keyboardListener.OnNumberButtonPressed(v.getTag().toString());
                }
            });
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardListener.OnClearPressed();
            }
        });


        // FingerprintManager and KeyGenParameterSpec need API 23 (M). Older devices and every
        // other activity, including PIN creation, get the hidden button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity instanceof PinEnterActivity) {

            // Without a fingerprint sensor (or the fingerprint service itself), no key is generated
            // and the button stays hidden.
            FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                disableFingerprintLoginButton();
                return;
            }

            try {
                mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (KeyStoreException e) {
                throw new RuntimeException("Failed to get an instance of KeyStore", e);
            }

            try {
                mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
            }

            // A key is generated under the same alias each time a controller is built, replacing
            // any earlier entry. Passing true lets a newly enrolled fingerprint invalidate the key
            // on API 24 and above.
            createKey(DEFAULT_KEY_NAME, true);

            Cipher defaultCipher;

            try {
                // The transformation must match the key's block mode and padding (CBC, PKCS7), or
                // cipher.init rejects the key.
                defaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get an instance of Cipher", e);
            }

            fingerprintLoginButton.setVisibility(View.VISIBLE);
            fingerprintLoginButton.setOnClickListener(
                    new FingerprintLoginClickListener(defaultCipher, DEFAULT_KEY_NAME, keyboardListener));
        } else {
            disableFingerprintLoginButton();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the keypad layout does not shift.
     */
    private void disableFingerprintLoginButton() {
        fingerprintLoginButton.setVisibility(View.INVISIBLE);
    }



    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     *
     * @param keyName the name of the key to be created
     * @param invalidatedByBiometricEnrollment if {@code false} is passed, the created key will not
     *                                         be invalidated even if a new fingerprint is enrolled.
     *                                         Only applied on API level 24 and above.
     *
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            // An AndroidKeyStore must be loaded before use, and it takes no stream or password.
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // available on API level 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }

            // Because user authentication is required, the key only works through a cipher that
            // the fingerprint dialog authenticates.
            mKeyGenerator.init(builder.build());

            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            // Failures are only logged. The method returns normally and no new key is generated.
            exc.printStackTrace();
        }
    }



    /**
     * Initialize the {@link Cipher} instance with the created key in the {@link #createKey(String, boolean)}
     * method.
     *
     * @param keyName the key name to init the cipher
     * @return {@code true} if initialization is successful, {@code false} if the key has been
     *         permanently invalidated.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            mKeyStore.load(null);
            // A key that createKey could not make when the controller was built (no lock screen
            // or fingerprint then) is made now.
            if (!mKeyStore.containsAlias(keyName)) {
                createKey(keyName, true);
            }
            // Reads the key that createKey stored under the same alias.
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            // No IV is passed, so the Keystore provider generates one for CBC encryption.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }


    /**
     * Shows the fingerprint authentication dialog when the lock screen is secured
     * and at least one fingerprint is enrolled.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private class FingerprintLoginClickListener implements View.OnClickListener {

        Cipher mCipher;
        String mKeyName;
        KeyboardKeyEvent mKeyboardKeyEvent;

        FingerprintLoginClickListener(Cipher cipher, String keyName, KeyboardKeyEvent keyboardKeyEvent) {
            mCipher = cipher;
            mKeyName = keyName;
            mKeyboardKeyEvent = keyboardKeyEvent;
        }

        @Override
        public void onClick(View view) {
            // These checks run on every click because the lock screen and enrolled fingerprints
            // can change after the controller was built.
            KeyguardManager keyguardManager = activity.getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);

            if (!keyguardManager.isKeyguardSecure()) {
                // Show a message that the user hasn't set up a lock screen.
                Toast.makeText(activity,
                        activity.getString(R.string.fingerprint_lockscreen_not_setup),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Check that at least one fingerprint is enrolled.
            if (fingerprintManager.hasEnrolledFingerprints()) {

                // On false, no dialog and no message is shown.
                if (initCipher(mCipher, mKeyName)) {
                    FingerprintAuthenticationDialogFragment fragment
                            = new FingerprintAuthenticationDialogFragment();
                    fragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
                    // The dialog reports a successful scan through this listener.
                    fragment.setFingerprintResultCallback(mKeyboardKeyEvent);
                    fragment.show(activity.getFragmentManager(), DIALOG_FRAGMENT_TAG);
                }
            } else {
                // No fingerprint is enrolled on the device.
                Toast.makeText(activity,
                        activity.getString(R.string.fingerprint_not_stored),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
