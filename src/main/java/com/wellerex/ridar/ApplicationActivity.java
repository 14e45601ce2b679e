package com.wellerex.ridar;

import android.app.Application;

import com.wellerex.ridar.Classes.UserAuth;

/**
 * The application object. Keeps itself as a process-wide instance and starts the sign-in pool.
 */
public class ApplicationActivity extends Application {

    private static ApplicationActivity instance;

    /** Nothing sets this, so it stays null and never blocks the auto start. */
    private Boolean debugEnabled;

    public static ApplicationActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this runs. Static helpers that read getInstance() rely on it.
        instance = this;
        // Runs once per process.
        UserAuth.getInstance().initCognito();
    }

    public Boolean getDebugEnabled() {
        return debugEnabled;
    }
}
