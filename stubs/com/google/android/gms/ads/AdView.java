// Plain stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves.
// It lets the layout inflate and FullscreenActivity.SetupAd run; it reaches no ad network and
// shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends plain View, where the SDK's AdView is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With no network there is nothing to fetch. */
    public void loadAd(AdRequest request) {
    }
}
