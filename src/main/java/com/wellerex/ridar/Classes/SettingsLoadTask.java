/*
 * Background task that loads the user session and then syncs the "settings" dataset. fetchSession
 * runs first, so the signedIn flag it may set is read afterwards. When the flag is set, the task
 * clears it and resets units to "miles". The same dataset is then synced twice, with
 * AutoServiceLoader and then with UnitsSyncHandler.
 */
package com.wellerex.ridar.Classes;

import android.os.AsyncTask;

final class SettingsLoadTask extends AsyncTask {

    private UserAuth sessionManager;

    @Override
    protected final Object doInBackground(Object[] params) {

        this.sessionManager.fetchSession();

        // Installs an image store that uses UserAuth's context before any sync runs.
        CloudSyncManager.getInstance().setImageStore(new FileHelper(UserAuth.getContext()));

        if (this.sessionManager.signedIn) {
            this.sessionManager.setSignedIn(false);
            CloudSyncManager.getInstance().setUnits("miles");
        }
        CloudSyncManager settingsSync = CloudSyncManager.getInstance();
        settingsSync.syncDataset("settings", new AutoServiceLoader(settingsSync));
        CloudSyncManager unitsSync = CloudSyncManager.getInstance();
        unitsSync.syncDataset("settings", new UnitsSyncHandler(unitsSync));

        // The task has no result, so it returns null.
        return null;
    }

    SettingsLoadTask(UserAuth sessionManager) {
        this.sessionManager = sessionManager;
    }

}
