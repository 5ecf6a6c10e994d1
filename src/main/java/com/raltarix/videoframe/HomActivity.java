/*
 * Builds a one-button start screen and starts loading an interstitial ad when created. A click
 * checks the video-read permission for the running Android version and either opens
 * MyAllVideosActivity at once or requests the permission. The answer arrives in
 * onRequestPermissionsResult, which opens the picker only on a grant. The loaded ad is kept in a
 * static field so other screens can show it through showInterAds.
 */
package com.raltarix.videoframe;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.raltarix.videoframe.selectvideos.MyAllVideosActivity;

/**
 * The start screen. Its button asks for the permission to read videos where it is not granted and
 * opens the video picker once it is.
 */
public class HomActivity extends Activity implements View.OnClickListener {
    /**
     * Any code works as long as onRequestPermissionsResult checks for the same one.
     */
    private static final int REQUEST_READ_VIDEO = 1;
    /** When set, ads are requested as non-personalised. */
    public static boolean isNonePA;
    /**
     * Static and replaced on each onCreate, so showInterAds shows whichever ad this screen loaded
     * last.
     */
    private static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnStart = new Button(this);
        btnStart.setText("Select Video");
        btnStart.setOnClickListener(this);
        setContentView(btnStart);
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.loadAd(isNonePA ? Npa_RequestMaker.createNPA_Request() : new AdRequest.Builder().build());
    }

    /** Shows the interstitial over activity when one has loaded. */
    public static void showInterAds(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show(activity);
        }
    }

    private static String readVideoPermission() {
        // From Android 13 on, reading videos needs the media permission; older versions use the
        // storage one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onClick(View v) {
        if (checkSelfPermission(readVideoPermission()) == PackageManager.PERMISSION_GRANTED) {
            openVideos();
        } else {
            requestPermissions(new String[]{readVideoPermission()}, REQUEST_READ_VIDEO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial or an empty result opens nothing, and the button can be pressed again.
        if (requestCode == REQUEST_READ_VIDEO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openVideos();
        }
    }

    private void openVideos() {
        startActivity(new Intent(this, MyAllVideosActivity.class));
        // Finishing takes this screen off the back stack.
        finish();
    }
}
