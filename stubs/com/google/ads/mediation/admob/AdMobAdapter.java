package com.google.ads.mediation.admob;

/** Stand-in for the ad service's adapter class, which only names where ad extras go. */
public class AdMobAdapter {
}
