/*
 * Exit screen that offers a return to ScanningActivity, a way to leave the app, or another app's
 * link, while it shows a native ad and paces an interstitial ad. Both ads are requested in
 * onCreate before any click can arrive, so the interstitial exists when the handlers check it.
 * Navigation bumps the shared Utillities.userAction counter. Once the counter exceeds 2, a loaded
 * interstitial is shown and the counter is reset to 0. If the ad has not loaded, the counter keeps
 * growing, so the next navigation tries again.
 */
package com.evveria.photorecovery.restore.photos.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.evveria.photorecovery.restore.photos.R;
import com.evveria.photorecovery.restore.photos.Utills.Utillities;

public class BackActivity extends AppCompatActivity {
    private NativeAd nativeAd;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        // The interstitial must be created here because both the Home handler and onBackPressed
        // dereference it.
        initInterstiitial();
        initNativeAd();

        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Home click adds 2 in total: from 1 it reaches 3 and shows a loaded ad, while
                // from 0 it stops at 2 and shows nothing.
                Utillities.userAction++;
                startActivity(new Intent(BackActivity.this, ScanningActivity.class));
                BackActivity.this.finish();
                Utillities.userAction++;
                if (Utillities.userAction > 2)
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                        Utillities.userAction = 0;
                    }
            }
        });
        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this activity and those below it in the same task that share its
                // affinity.
                finishAffinity();
            }
        });
        findViewById(R.id.otherApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the other-app link counts as an action but never shows the interstitial
                // itself.
                Utillities.userAction++;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.other_app))));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Home but adds only 1 to the counter.
        startActivity(new Intent(BackActivity.this, ScanningActivity.class));
        finish();
        Utillities.userAction++;
        if (Utillities.userAction > 2)
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                Utillities.userAction = 0;
            }
    }

    public void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Shares plain text with the app name and a store link built from the package name.
        String shareBody = "Let me recommend you this application" + "\n\n" + getResources().getString(R.string.app_name) + "\n";
        shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    private void initNativeAd() {
        // The ad placement id comes from the native_ad string resource.
        nativeAd = new NativeAd(this, getResources().getString(R.string.native_ad));
        // Initiate a request to load an ad, with the listener that renders it.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                .withAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    // On failure nothing is added, so the container keeps its layout content.
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Runs when the ad loads: the rendered view replaces anything already in
                        // the container, at full width and a fixed height of 800 pixels.
                        View nativeAdView = NativeAdView.render(BackActivity.this, nativeAd);
                        LinearLayout nativeAdContainer = findViewById(R.id.native_ad_container);
                        nativeAdContainer.removeAllViews();
                        nativeAdContainer.addView(nativeAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                }).build());
    }

    private void initInterstiitial() {
        // The placement id comes from the interstitial_id string resource; the ad can be shown
        // only after loading finishes, which isAdLoaded checks before each show.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_id));
        interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        // Load a new interstitial.
        interstitialAd.loadAd();
    }
}
