/*
 * Shows the splash layout for a fixed 4-second delay while an interstitial loads, then routes the
 * user onward. If the stored privacy flag is not set, the user goes to AcceptPolicy. Otherwise the
 * interstitial shows if it has loaded, and the user reaches StartActivity either directly or after
 * the ad is dismissed. When the screen is not in front as the delay ends, delayEnded hands that
 * decision to onResume.
 */
package com.evveria.photorecovery.restore.photos.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.evveria.photorecovery.restore.photos.R
import com.evveria.photorecovery.restore.photos.Utills.AppConfig

class SplashScreenActivity : AppCompatActivity() {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Using the main looper makes the delayed check run on the UI thread, where it can start
     * activities and show the ad.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The timer sets this only when the screen is not resumed. onResume clears it before acting,
     * so the routing happens once.
     */
    private var delayEnded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // This must run before the delayed check reads privacyAccepted through
        // AppConfig.getInstance().
        AppConfig.initInstance(this)
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH")
        initInterstiitial()
        // after the splash delay, show the ad or move on; without accepted policy go to the policy screen
        handler.postDelayed(object : Runnable{
            override fun run() {
                if(AppConfig.getInstance().privacyAccepted){
                    // If the activity is not resumed when the delay ends, onResume moves on instead.
                    if(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)){
                        if(interstitialAd!!.isAdLoaded){
                            interstitialAd!!.show()
                        } else {
                            navToStart()
                        }
                    } else delayEnded = true

                } else {
                    var  startActivity = Intent(this@SplashScreenActivity, AcceptPolicy::class.java)
                    startActivity(startActivity)
                    finish()
                }

            }
        }, 4000)




    }

    override fun onResume() {
        super.onResume()
        if (delayEnded) {
            delayEnded = false
            if(interstitialAd!!.isAdLoaded) interstitialAd!!.show() else navToStart()
        }
    }

    // The pending check dies with the screen, so a splash closed early opens nothing.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Finishing here keeps Back from StartActivity from returning to the splash.
     */
    private fun navToStart() {
        var  startActivity = Intent(this@SplashScreenActivity, StartActivity::class.java)
        startActivity(startActivity)
        finish()
    }
    private fun initInterstiitial() {
        interstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_id))
        val loadAdConfig = interstitialAd!!.buildLoadAdConfig().withAdListener(object : InterstitialAdListener {
            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }

            override fun onInterstitialDisplayed(ad: Ad) {
            }

            override fun onAdLoaded(ad: Ad) {
            }

            // Without this, closing a shown ad would leave the user on the splash, because the
            // timer has already fired.
            override fun onInterstitialDismissed(ad: Ad) {
                navToStart()
            }

            override fun onError(ad: Ad, adError: AdError) {
            }

        }).build()
        interstitialAd!!.loadAd(loadAdConfig)
    }
}
