/*
 * Reads the "AUTO_SERVICE" record from a synced settings dataset and passes it to the shared
 * UserAuth instance through setReady.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;

final class AutoServiceLoader extends DatasetHandler {
    AutoServiceLoader(CloudSyncManager owner) {
    }

    @Override
    public final void handleDataset(Dataset dataset) {
        String storedValue = dataset.get("AUTO_SERVICE");
        // A missing record counts as false, and Boolean.parseBoolean also gives false for any text
        // other than "true" in any letter case.
        boolean autoServiceEnabled = false;
        if (storedValue != null) {
            autoServiceEnabled = Boolean.parseBoolean(storedValue);
        }

        UserAuth.getInstance().setReady(autoServiceEnabled);
    }
}
