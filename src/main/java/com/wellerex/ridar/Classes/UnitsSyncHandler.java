/*
 * Works out the display units after the settings dataset syncs. It stores them as DisplaySettings
 * on UserAuth and then asks UserAuth to fetch the user details.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.wellerex.ridar.b.DisplaySettings;

final class UnitsSyncHandler extends DatasetHandler {
    UnitsSyncHandler(CloudSyncManager owner) {
    }

    @Override
    public final void handleDataset(Dataset dataset) {
        // A stored value other than "miles" always gives kilometres. Only "miles" defers to
        // SocialConfig.loginEnabled.
        String units = dataset.get("units");
        boolean miles;
        if (units != null) {
            miles = units.equals("miles") ? SocialConfig.loginEnabled : false;
        } else {
            // With no stored value, "miles" is written as the default. Doing so starts another
            // sync of the settings dataset through setUnits.
            CloudSyncManager.getInstance().setUnits("miles");
            miles = SocialConfig.loginEnabled;
        }

        UserAuth.getInstance().setPreferences(new DisplaySettings(miles));
        UserAuth.getInstance().fetchUserDetails();
    }
}
