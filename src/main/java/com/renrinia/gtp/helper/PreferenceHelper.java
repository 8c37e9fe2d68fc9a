/*
 * Wraps one private SharedPreferences file, gtp_prefs, behind a single process-wide instance. The
 * generic getters and edit() serve any key, while the named setters store the username, the
 * logged-in flag and the session PIN. Every setter writes with apply(), so the change is visible
 * in memory at once and reaches disk later.
 */
package com.renrinia.gtp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renrinia.gtp.Api;

/**
 * The app's settings: first-start flags, the signed-in account, the session PIN and the push
 * token state.
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;
    private static final String PREFS_NAME = "gtp_prefs";
    private static final String KEY_SESSION_PIN = "session_pin";

    private SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // The application context is kept so the single instance does not hold on to the Activity
        // that first asked for it.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        // Created on the first call; later calls ignore their context argument.
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    /**
     * An empty stored PIN counts as not set, so storing "" through setSessionPinCode clears it in
     * effect.
     */
    public boolean isSessionPinSet() {
        return !TextUtils.isEmpty(getSessionPinCode());
    }

    public String getSessionPinCode() {
        return preferences.getString(KEY_SESSION_PIN, "");
    }

    public void setSessionPinCode(String pinCode) {
        preferences.edit().putString(KEY_SESSION_PIN, pinCode).apply();
    }

    /**
     * The app's own credential (the mobile api key), used for the calls made before sign-in.
     */
    public String getDefaultPassword() {
        return Api.getInstance().apiKey;
    }

    public void setUsername(String username) {
        preferences.edit().putString("username", username).apply();
    }

    /**
     * Only ever stores true; no method here sets the flag to false.
     */
    public void setLoggedIn() {
        preferences.edit().putBoolean("isLoggedIn", true).apply();
    }
}
