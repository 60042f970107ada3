/*
 * Runs the scan screen. A shimmering deep-scan button asks for storage write permission and then
 * runs FilesScanner. A card opens RestoredActivity with a shared-element transition. The screen
 * also has a floating navigation menu, rate, share and more-apps buttons, and a native ad. Most
 * taps raise the shared Utillities.userAction counter. The interstitial shows only once that
 * counter reaches 2 and the ad has loaded, and then the counter goes back to 0. In onCreate,
 * viewsInitialization must run before deepScan gets its listener, because deepScan is only looked
 * up there.
 */
package com.evveria.photorecovery.restore.photos.activities

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.andremion.floatingnavigationview.FloatingNavigationView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.google.android.material.navigation.NavigationView
import com.evveria.photorecovery.restore.photos.R
import com.evveria.photorecovery.restore.photos.Utills.FilesScanner
import com.evveria.photorecovery.restore.photos.Utills.Utillities
import com.romainpiel.shimmer.Shimmer
import com.romainpiel.shimmer.ShimmerTextView

class ScanningActivity : AppCompatActivity(), View.OnClickListener {

    var shimmer: Shimmer? = null
    /**
     * The card is both a click target and the shared element that animates into RestoredActivity.
     */
    private var recoveredCard: View? = null
    private var nativeAd: NativeAd? = null
    private var interstitialAd: InterstitialAd? = null
    private var mFloatingNavigationView: FloatingNavigationView? = null
    var deepScan: ShimmerTextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanning)
        viewsInitialization()

        // loading the code for navigation view
        mFloatingNavigationView = findViewById(R.id.floating_navigation_view)
        // Opening the menu counts as a user action, so it moves the counter toward the
        // interstitial threshold.
        mFloatingNavigationView!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                mFloatingNavigationView!!.open()
                Utillities.userAction++
            }
        })
        mFloatingNavigationView!!.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when(item.itemId){
                    R.id.restoredNavigation->{
                        var restoredIntent = Intent(this@ScanningActivity, RestoredActivity::class.java)
                        startActivity(restoredIntent)

                    }
                    R.id.shareNavigation->{
                        Utillities.userAction++
                        shareApp()
                    }
                    R.id.moreAppsNavigation->{
                        Utillities.userAction++
                        val moreApps = Intent("android.intent.action.VIEW", Uri.parse(resources.getString(R.string.more_apps)))
                        startActivity(moreApps)
                    }
                    R.id.contactUsNavigation->{
                        Utillities.userAction++
                        val emailIntent = Intent(Intent.ACTION_SENDTO)
                        emailIntent.type = "text/plain"
                        emailIntent.data = Uri.parse("mailto:feedback@photoapp.example")
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Photo Recovery app feedback")
                        // If no activity can take the chooser, the user gets a toast instead of a
                        // crash.
                        try {
                            this@ScanningActivity.startActivity(Intent.createChooser(emailIntent, "Send email..."))
                        } catch (e: ActivityNotFoundException) {

                            Toast.makeText(this@ScanningActivity, "There is no email client installed.", Toast.LENGTH_SHORT).show()
                        }
                    }
                    R.id.privacyPolicyNavigation->{
                        Utillities.userAction++
                        val privacyPolicy = Intent("android.intent.action.VIEW", Uri.parse(resources.getString(R.string.privacy_policy)))
                        startActivity(privacyPolicy)
                    }
                }
                mFloatingNavigationView!!.close()
                return true
            }
        })



            // The interstitial is created here because navigateToRestored and onBackPressed
            // dereference it with !!.
            initInterstiitial()
        // The native ad loads asynchronously, and its view is added only when a load succeeds.
        initNativeAd()

        deepScan!!.setOnClickListener(this)
        findViewById<View>(R.id.btnMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utillities.userAction++
                val moreApps = Intent("android.intent.action.VIEW", Uri.parse(resources.getString(R.string.more_apps)))
                startActivity(moreApps)
            }

        })


        findViewById<View>(R.id.btnRate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utillities.userAction++
                val appPackageName = packageName
                // The store app's market scheme is tried first. If no app handles it, the web
                // store page for the same package opens instead.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")))
                }
            }
        })


        findViewById<View>(R.id.btnShare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utillities.userAction++
                shareApp()
            }

        })
    }

    private fun viewsInitialization() {
        deepScan = findViewById(R.id.deep_scan)
        shimmer = Shimmer()
        shimmer!!.start(deepScan)
        recoveredCard = findViewById(R.id.recovered_card)
        recoveredCard!!.setOnClickListener { navigateToRestored() }

    }

    private fun imagesScanning() {// getting files

        // From API 23, storage access is a runtime permission, so the scan waits for
        // onRequestPermissionsResult. The request is made on every tap, and if the permission is
        // already granted, the callback reports it granted without showing a dialog. Older
        // versions grant it at install, so the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionCode)
        } else {
            FilesScanner(this).execute()
        }
    }

    private fun navigateToRestored() {
        Utillities.userAction++
        var restoredIntent = Intent(this, RestoredActivity::class.java)
        // The card is paired with the transition name "animation". The card animates into the
        // target screen only if that screen has a view with the same name.
        val options = ActivityOptions.makeSceneTransitionAnimation(this, Pair.create<View, String>(recoveredCard, "animation"))
        startActivity(restoredIntent, options.toBundle())
        // Worked example: a deep-scan tap makes the counter 1, and this tap makes it 2, so a
        // loaded ad shows and the counter resets to 0. If the ad is not loaded yet, the counter
        // stays at 2 and the next check tries again.
        if(Utillities.userAction >= 2){
            if(interstitialAd!!.isAdLoaded){
                interstitialAd!!.show()
                Utillities.userAction = 0
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Only this screen's request code is handled. A denial, or a cancelled request with empty
        // grantResults, does nothing: no scan runs and no message is shown.
        if (requestCode == ScanningActivity.permissionCode) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FilesScanner(this).execute()
            }

        }
    }



    companion object {
        @JvmField
        var directoryName = Environment.getExternalStorageDirectory().toString() + "/Recovered (AppStudio)/"
        private const val permissionCode = 786
    }

    override fun onBackPressed() {
        // The press counts even when it only closes the open menu.
        Utillities.userAction++
        if(mFloatingNavigationView!!.isOpened){
            mFloatingNavigationView!!.close()
        } else {
            // CLEAR_TOP removes any activities sitting above an existing BackActivity in its task.
            val i = Intent(this, BackActivity::class.java);

            // start in a new task and clear the activities on top
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish()
            // This follows the same rule as navigateToRestored. The back press has already counted
            // once, and finish() was requested before the ad is shown.
            if(Utillities.userAction >= 2){
                if(interstitialAd!!.isAdLoaded){
                    interstitialAd!!.show()
                    Utillities.userAction = 0
                }
            }
        }

    }

    override fun onClick(view: View) {
        // The activity is registered as click listener only for deepScan, and any other id is
        // ignored.
        if(view.id == R.id.deep_scan){
            Utillities.userAction++
            Utillities.deepQuick = 2
            imagesScanning()
        }
    }

    private fun initNativeAd() {
        nativeAd = NativeAd(this, resources.getString(R.string.native_ad))
        // Every callback except onAdLoaded is empty, so a failed load leaves the container empty
        // and the screen works as before.
        val loadAdConfig = nativeAd!!.buildLoadAdConfig().withAdListener(object : NativeAdListener {
            override fun onAdClicked(ad: Ad) {
            }

            override fun onMediaDownloaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
            }

            override fun onAdLoaded(ad: Ad) {
                val adView = NativeAdView.render(this@ScanningActivity, nativeAd)
                val nativeAdContainer = findViewById<LinearLayout>(R.id.native_ad_container)
                // The height of 800 is in raw pixels, so the ad's physical size changes with
                // screen density.
                val params = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 800)
                // loadAd runs only once, from onCreate, so at most one ad view is added per
                // activity instance.
                nativeAdContainer.addView(adView, params)
            }

            override fun onLoggingImpression(ad: Ad) {

            }

        }).build()
        nativeAd!!.loadAd(loadAdConfig)
    }

    private fun initInterstiitial() {
        interstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_id))
        interstitialAd!!.buildLoadAdConfig().withAdListener(object : InterstitialAdListener {
            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }

            override fun onInterstitialDisplayed(ad: Ad) {
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onInterstitialDismissed(ad: Ad) {

            }

            override fun onError(ad: Ad, adError: AdError) {
            }

        })
        interstitialAd!!.loadAd()
    }

    private fun shareApp() {
        // The store link is built from the running package name, so it points at whichever id the
        // app is installed under.
        val playStoreLink = "Please download this awesome Photo Recovery App \n  http://play.google.com/store/apps/details?id=" + getPackageName()
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink)
        // Wrapping the intent in a chooser makes the user pick the target app on every share.
        startActivity(Intent.createChooser(sharingIntent, "Share via"))
    }
}
