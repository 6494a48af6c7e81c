/*
 * Wraps FingerprintUiHelper in an AlertDialog. The helper is created when the dialog is built,
 * starts listening with the given crypto object on every resume and stops on every pause, and
 * reports back through onAuthenticated or onError. setCryptoObject and
 * setFingerprintResultCallback must be called before the dialog is shown; without a callback, a
 * successful scan throws NullPointerException.
 */
package belrilor.ralvizo.com.belrilor.screens.fingerprint;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.screens.pin.keyboard.KeyboardKeyEvent;

/**
 * Asks for a fingerprint while it is shown. A recognised finger closes it and reports success to
 * the keypad; errors close it too (FingerprintUiHelper shows them as toasts). The fingerprint APIs
 * exist only from API 23.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    private FingerprintManager.CryptoObject cryptoObject;
    private KeyboardKeyEvent fingerprintResultCallback;
    private FingerprintUiHelper fingerprintUiHelper;

    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate it.
     */
    public FingerprintAuthenticationDialogFragment() {
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setFingerprintResultCallback(KeyboardKeyEvent fingerprintResultCallback) {
        this.fingerprintResultCallback = fingerprintResultCallback;
    }

    /**
     * The crypto object and the callback come only through the setters, so the instance is kept
     * across rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built again in each onCreateDialog, so after rotation the retained fragment gets a
        // helper tied to the new activity.
        fingerprintUiHelper = new FingerprintUiHelper(getActivity().getSystemService(FingerprintManager.class), getActivity(), this);

        // The cancel button only closes the dialog; onPause then stops listening.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fingerprint_dialog__title)
                .setMessage(R.string.fingerprint_dialog__message)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening is restarted on each resume, so the sensor is watched only while the dialog is
        // in front.
        fingerprintUiHelper.startListening(cryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintUiHelper.stopListening();
    }

    @Override
    public void onAuthenticated() {
        // Dismissed first, so the keypad reacts while the dialog is already closing.
        dismiss();
        fingerprintResultCallback.OnSuccessFingerprintAuth();
    }

    @Override
    public void onError() {
        dismiss();
    }
}
