/*
 * Builds AdMob requests that ask for non-personalised ads.
 */
package com.raltarix.videoframe;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class Npa_RequestMaker {

    /** A request for non-personalised ads. */
    public static AdRequest createNPA_Request() {
        Bundle extras = new Bundle();
        // The AdMob adapter reads "npa" set to "1" as that request.
        extras.putString("npa", "1");
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }
}
