package com.wellerex.ridar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.Classes.UserAuth;

/**
 * Launcher. Opens the main screen for a signed-in user and the login screen otherwise, then
 * finishes. extraFromService (set by the activity recognition service) is passed on so the main
 * screen starts the car ride.
 */
public class ActivitySplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent next;
        // A non-null current user counts as signed in.
        if (UserAuth.getInstance().getCurrentUser() != null) {
            next = new Intent(this, ActivityMain.class);
            next.putExtra("extraProfile", UserAuth.getInstance().getUserProfile().classToBundle());
            next.putExtra("extraSettings", UserAuth.getInstance().getPreferences().classToBundle());
            next.putExtra("extraTripsSummary", CloudSyncManager.getInstance().getTrips().classToBundle());
            // false when the app is opened normally.
            next.putExtra("extraFromService", getIntent().getBooleanExtra("extraFromService", false));
        } else {
            next = new Intent(this, ActivityLogin.class);
        }
        startActivity(next);
        // Finished so that Back does not return to the splash.
        finish();
    }
}
