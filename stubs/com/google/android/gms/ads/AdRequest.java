// Plain stand-in for the Google Mobile Ads SDK's ad request, which no registry here serves.
// It holds what FullscreenActivity.SetupAd puts into it and sends nothing anywhere.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    /** Stand-in name for "this device is an emulator"; its value is this stand-in's own. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final List<String> testDevices;
    private final List<AdMobExtras> networkExtras;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<String>(builder.testDevices);
        networkExtras = new ArrayList<AdMobExtras>(builder.networkExtras);
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<String>();
        private final List<AdMobExtras> networkExtras = new ArrayList<AdMobExtras>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtras(AdMobExtras extras) {
            networkExtras.add(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
