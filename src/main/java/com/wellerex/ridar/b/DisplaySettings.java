/*
 * Holds one display preference, whether distances show in miles, and copies it to and from an
 * Android Bundle under the key ClassProfileUnits.
 */
package com.wellerex.ridar.b;

import android.os.Bundle;

import com.wellerex.ridar.Classes.SocialConfig;

public final class DisplaySettings {

    public DisplaySettings(){};

    public DisplaySettings(boolean unitsMiles){
        this.unitsMiles = unitsMiles;
    }

    private boolean unitsMiles; //Display units in miles = true

    public final boolean getUnitsMiles() {
        return unitsMiles;
    }

    public final void setUnitsMiles(boolean unitsMiles) {
        this.unitsMiles = unitsMiles;
    }

    public final Bundle classToBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ClassProfileUnits",this.unitsMiles);
        return bundle;
    }

    public final void bundleToClass(Bundle b) {
        // A bundle without the key falls back to SocialConfig.loginEnabled rather than false; b
        // must not be null.
        this.unitsMiles = b.getBoolean("ClassProfileUnits", SocialConfig.loginEnabled);
    }

}
