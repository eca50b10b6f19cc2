/*
 * Shows a fingerprint prompt over LockActivity and calls its enter() when a finger is accepted.
 * onCreate builds an AES cipher on a Keystore key that needs user authentication, and dismisses
 * the dialog if that fails. onResume starts authentication with that cipher and onPause cancels
 * it, so listening runs only while the dialog is in the foreground. Errors, hints and failed
 * matches go to the error text, except the error that follows the dialog's own cancel.
 */
package com.weldalin.mogu.mvp.view.zone.lock;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.weldalin.mogu.R;

import java.security.KeyStore;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintDialog extends DialogFragment {
    private static final String DEFAULT_KEY_NAME = "default_key";

    private LockActivity mActivity;
    private TextView mErrorMsg;

    private Cipher mCipher;
    /**
     * Set by stopListening and cleared by startListening, so the error callback that follows a
     * cancel issued here is not shown.
     */
    private boolean mIsSelfCancelled;
    private FingerprintManager mFingerprintManager;
    private CancellationSignal mCancellationSignal;

    public static FingerprintDialog newInstance() {
        return new FingerprintDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (LockActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cipher is built before any view exists; null means the key or cipher could not be
        // set up, and the dialog is then dismissed.
        mCipher = initCipher();
        mFingerprintManager = Objects.requireNonNull(getContext()).getSystemService(FingerprintManager.class);
        if (mCipher == null) {
            dismissAllowingStateLoss();
        }
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        mErrorMsg = view.findViewById(R.id.error_msg);
        TextView cancelView = view.findViewById(R.id.cancel);
        // Dismisses and cancels the pending authentication, marking the cancel as our own so its
        // error is not displayed.
        cancelView.setOnClickListener(v -> {
            dismiss();
            stopListening();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startListening(mCipher);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    private Cipher initCipher() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The key can only be used after the user authenticates, which ties the cipher to the
            // fingerprint authentication started in startListening.
            keyGenerator.init(new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();

            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (Exception e) {
            // Any Keystore or cipher exception yields null, which onCreate treats as the reason to
            // dismiss.
            return null;
        }
    }

    private void startListening(Cipher cipher) {
        mIsSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        // On success the host's enter() sets RESULT_OK and finishes the lock screen; the dialog is
        // not dismissed separately.
        mFingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (mActivity != null) {
                    mActivity.enter();
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling through the signal is also reported as an error; the flag hides that
                // case so a cancel or pause leaves no error text.
                if (!mIsSelfCancelled) {
                    mErrorMsg.setText(errString.toString());
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                mErrorMsg.setText(helpString.toString());
            }

            @Override
            public void onAuthenticationFailed() {
                // A readable but unmatched finger; authentication stays active so the user can
                // retry.
                mErrorMsg.setText("指纹无法识别，请再试一次");
            }
        }, null);
    }

    private void stopListening() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
            mIsSelfCancelled = true;
        }
    }

    /**
     *支持指纹
     *
     * @return 返回0代表支持指纹，其它为不支持指纹
     */
    public static int supportFingerprint(Context context) {
        // Checks run in order and the first failure decides the code: 1 for API below 23 or no
        // sensor, 2 with no secure lock screen, 3 with no enrolled finger. A device with a sensor,
        // no screen lock and no enrolled finger returns 2, not 3.
        if(Build.VERSION.SDK_INT < 23){
            return 1; // 手机版本过低
        }else {
            KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                return 1; // 并不支持指纹
            } else if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
                return 2; // 锁屏设置
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                return 3; // 没有指纹
            }
        }
        return 0; // 支持
    }
}
