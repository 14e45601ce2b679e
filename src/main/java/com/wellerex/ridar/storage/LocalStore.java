package com.wellerex.ridar.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept on the device: the last email, the credentials of a pending sign-up and
 * whether a ride is under way.
 */
public final class LocalStore {

    private static final String PREFS_NAME = "LocalStore";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TRAVELING = "traveling";

    private static LocalStore instance;

    /**
     * Always the application context, so the singleton never keeps an activity alive.
     */
    private final Context context;
    private final SharedPreferences preferences;

    private LocalStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads never build two stores at the same time.
     */
    public static synchronized LocalStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application object (a new process) gets its own store.
        if (instance == null || instance.context != appContext) {
            instance = new LocalStore(appContext);
        }
        return instance;
    }

    public void saveEmail(String email) {
        // apply() writes to disk in the background, but a read right after it already sees the new
        // value.
        preferences.edit().putString(KEY_EMAIL, email).apply();
    }

    public void saveCredentials(String username, String password) {
        preferences.edit()
                .putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, password)
                .apply();
    }

    public String getSavedUsername() {
        // Null when no pending sign-up has been saved.
        return preferences.getString(KEY_USERNAME, null);
    }

    public String getSavedPassword() {
        return preferences.getString(KEY_PASSWORD, null);
    }

    /**
     * True while a ride has been started; the ride screens set it and the main screen clears it.
     */
    public boolean isTraveling() {
        // False until a ride has ever been started.
        return preferences.getBoolean(KEY_TRAVELING, false);
    }

    public void setRideStarted(boolean started) {
        preferences.edit().putBoolean(KEY_TRAVELING, started).apply();
    }
}
