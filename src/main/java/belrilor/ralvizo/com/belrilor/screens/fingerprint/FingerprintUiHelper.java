/*
 * Runs a fingerprint authentication on API 23 and later and reports the outcome through Callback.
 * startListening begins a scan only when hardware is present and a fingerprint is enrolled, and
 * stopListening cancels it. The mSelfCancelled flag marks that cancel so the error the framework
 * then reports is ignored. Help messages and unrecognised fingers only show a toast, while a real
 * error or a success is passed to the callback.
 */
package belrilor.ralvizo.com.belrilor.screens.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import belrilor.ralvizo.com.belrilor.R;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {


    private final FingerprintManager mFingerprintManager;
    private final Context mContext;
    private CancellationSignal mCancellationSignal;


    private final Callback mCallback;
    /**
     * Set just before cancelling, so onAuthenticationError can tell a cancellation requested here
     * from a genuine framework error.
     */
    private boolean mSelfCancelled;

    public interface Callback {
        void onAuthenticated();

        void onError();
    }

    FingerprintUiHelper(FingerprintManager fingerprintManager, Context context, Callback callback) {
        mFingerprintManager = fingerprintManager;
        mContext = context;
        mCallback = callback;
    }

    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Returns silently when authentication is unavailable, so the caller gets no callback at all
     * in that case. Each scan gets a fresh CancellationSignal and resets mSelfCancelled.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
    }

    /**
     * Clearing the signal makes a second call do nothing.
     */
    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!mSelfCancelled) {
            showError(errString);
            mCallback.onError();
        }
    }

    /**
     * Shows a toast only; the callback is not told and the scan keeps going.
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError(mContext.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mCallback.onAuthenticated();
    }

    private void showError(CharSequence error) {
        Toast.makeText(mContext,error, Toast.LENGTH_LONG).show();
    }
}
