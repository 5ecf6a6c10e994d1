package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the ad service's interstitial: no ad ever loads, so none shows. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity) {
    }
}
