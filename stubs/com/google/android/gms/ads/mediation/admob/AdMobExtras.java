// Plain stand-in for the Google Mobile Ads SDK's AdMob extras, which no registry here serves.
// It takes the bundle of extras (such as colours) that FullscreenActivity.SetupAd gives it.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {

    /**
     * Drops the bundle, which the SDK's class keeps.
     */
    public AdMobExtras(Bundle extras) {
    }
}
