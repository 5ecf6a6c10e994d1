package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for the ad service's request. No request is ever sent, so it carries nothing. */
public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
