/*
 * Runs fingerprint authentication bound to a freshly generated AES key in the Android KeyStore.
 * startAuth first checks for hardware and enrolled fingerprints and reports a missing one through
 * the callback. It then generates the key, initialises an encrypting AES/CBC/PKCS7 cipher with it,
 * and passes that cipher to FingerprintManager as a CryptoObject. Scanner results are mapped onto
 * onAuthSuccess, or onto onAuthFailed with an AuthErrorCodes value, and stopAuth cancels a running
 * scan through the stored CancellationSignal. A callback must be set before startAuth, because
 * several of its paths call it without a null check.
 */
package com.renrinia.gtp;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerPrintHelper {

    private static FingerPrintHelper mInstance;
    /**
     * Generated once per process, so the key alias differs between runs of the app but is the same
     * for every key generated within one run.
     */
    private static final String KEY_NAME = UUID.randomUUID().toString();

    private Context mContext;

    private KeyStore mKeyStore;
    private Cipher mCipher;
    private FingerPrintAuthCallback mCallback;
    private CancellationSignal mCancellationSignal;
    /**
     * Set once authenticate has started and cleared only by stopAuth; the scanner callbacks leave
     * it unchanged.
     */
    private boolean isScanning = false;

    /**
     * Codes passed to onAuthFailed to classify the failure. Scanner help messages use
     * RECOVERABLE_ERROR, scanner errors and setup failures use NON_RECOVERABLE_ERROR, and
     * unmatched fingers use CANNOT_RECOGNIZE_ERROR.
     */
    public class AuthErrorCodes {

        public static final int CANNOT_RECOGNIZE_ERROR = 456;
        public static final int NON_RECOVERABLE_ERROR = 566;
        public static final int RECOVERABLE_ERROR = 843;
    }

    public interface FingerPrintAuthCallback {

        void onNoFingerPrintHardwareFound();

        void onNoFingerPrintRegistered();

        void onBelowMarshmallow();

        void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

        void onAuthFailed(int errorCode, String errorMessage);
    }

    private FingerPrintHelper(Context context) {
        mContext = context;
    }

    public void setFingerPrintCallback(FingerPrintAuthCallback callback) {
        mCallback = callback;
    }

    /**
     * mInstance is never assigned, so every call returns a new helper with its own callback,
     * cipher and scanning state.
     */
    public static FingerPrintHelper getInstance(Context context) {
        if (mInstance == null) {
            return new FingerPrintHelper(context);
        }
        return mInstance;
    }

    /**
     * Unlike checkFingerPrintAvailability, this reports nothing through the callback and ignores
     * enrolment; below API 23 it returns false.
     */
    public boolean checkFingerPrintHardwareAvailability(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
            if (fingerprintManager.isHardwareDetected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when hardware is detected and at least one fingerprint is enrolled. Each
     * false result also calls the single callback method matching the reason, if a callback is
     * set.
     */
    public boolean checkFingerPrintAvailability(@NonNull Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
            if (fingerprintManager.isHardwareDetected()) {

                if (fingerprintManager.hasEnrolledFingerprints()) {
                    return true;
                } else {
                    if (mCallback != null)
                        mCallback.onNoFingerPrintRegistered();
                }
            } else {
                if (mCallback != null)
                    mCallback.onNoFingerPrintHardwareFound();
            }
        } else {
            if (mCallback != null)
                mCallback.onBelowMarshmallow();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void startAuth() {
        // A scan that is already running is cancelled first, so at most one CancellationSignal is
        // held.
        if (isScanning) {
            stopAuth();
        }
        if (!checkFingerPrintAvailability(mContext)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            FingerprintManager fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
            // A new key and cipher are generated on every start.
            FingerprintManager.CryptoObject cryptoObject = getCryptoObject();

            if (cryptoObject == null) {
                // When cipherInit fails it has already reported its own error, so in that case the
                // callback receives two onAuthFailed calls.
                mCallback.onAuthFailed(AuthErrorCodes.NON_RECOVERABLE_ERROR, ERROR_FAILED_TO_INIT_CHIPPER);
            } else {
                mCancellationSignal = new CancellationSignal();
                // A null handler delivers these callbacks on the main thread's looper; flags of 0
                // request no options.
                fingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        mCallback.onAuthFailed(AuthErrorCodes.NON_RECOVERABLE_ERROR, errString.toString());
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        mCallback.onAuthFailed(AuthErrorCodes.RECOVERABLE_ERROR, helpString.toString());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A finger that was read but not matched carries no message, so
                        // errorMessage is null here.
                        mCallback.onAuthFailed(AuthErrorCodes.CANNOT_RECOGNIZE_ERROR, null);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        mCallback.onAuthSuccess(result.getCryptoObject());
                    }
                }, null);
                isScanning = true;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    private FingerprintManager.CryptoObject getCryptoObject() {
        return cipherInit() ? new FingerprintManager.CryptoObject(mCipher) : null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean generateKey() {

        mKeyStore = null;
        KeyGenerator keyGenerator;
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            return false;
        } catch (KeyStoreException e) {
            return false;
        }

        try {
            // Loading with null opens the Android KeyStore, which needs no stream or password.
            // Because the key requires user authentication, the cipher can be used only after a
            // fingerprint match, which is why it is handed to the scanner inside the CryptoObject.
            mKeyStore.load(null);
            //Set the alias of the entry in Android KeyStore where the key will appear
            //and the constrains (purposes) in the constructor of the Builder
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean cipherInit() {

        // A key-generation failure is reported here with NON_RECOVERABLE_ERROR and stops the
        // setup.
        if (!generateKey()) {
            mCallback.onAuthFailed(AuthErrorCodes.NON_RECOVERABLE_ERROR, ERROR_FAILED_TO_GENERATE_KEY);
            return false;
        }

        try {
            mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            // A missing cipher transformation is reported with the key-generation message.
            mCallback.onAuthFailed(AuthErrorCodes.NON_RECOVERABLE_ERROR, ERROR_FAILED_TO_GENERATE_KEY);
            return false;
        }

        try {
            mKeyStore.load(null);
            // The key is looked up again by alias after the store is reloaded.
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            mCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            mCallback.onAuthFailed(AuthErrorCodes.NON_RECOVERABLE_ERROR, ERROR_FAILED_TO_INIT_CHIPPER);
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            mCallback.onAuthFailed(AuthErrorCodes.NON_RECOVERABLE_ERROR, ERROR_FAILED_TO_INIT_CHIPPER);
            return false;
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopAuth() {
        // Does nothing when no scan was started, leaving isScanning as it is in that case.
        if (mCancellationSignal != null) {
            isScanning = false;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    public boolean isScanning() {
        return isScanning;
    }

    /**
     * Error texts passed as errorMessage to onAuthFailed for setup failures.
     */
    private static final String ERROR_FAILED_TO_INIT_CHIPPER = "Failed to generate cipher key for authentication.";
    private static final String ERROR_FAILED_TO_GENERATE_KEY = "Failed to generate secrete key for authentication.";
}
