// Plain stand-in for the Google Mobile Ads SDK's ad request, which no registry here serves.
// It takes what FullscreenActivity.SetupAd gives its builder and sends nothing anywhere.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdRequest {

    /** Stand-in name for "this device is an emulator"; its value is this stand-in's own. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        /**
         * Drops the id and returns itself, where the SDK's builder records it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtras(AdMobExtras extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
