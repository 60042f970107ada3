/*
 * Lists the file names found in one folder as a grid, and opens a tapped file in another app
 * through a content URI. It also loads a banner ad and an interstitial ad. In onCreate the no-file
 * text view is looked up first, then the folder is read into the companion's shared listOfFiles,
 * and only then is the grid filled from that array. Read permission is requested after the
 * listing, and a grant recreates the screen so the folder is read again. Back presses add to a
 * counter in Utillities that decides when the interstitial is shown.
 */
package com.evveria.photorecovery.restore.photos.activities

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView
import com.evveria.photorecovery.restore.photos.R
import com.evveria.photorecovery.restore.photos.Utills.Utillities
import com.evveria.photorecovery.restore.photos.adapter.RestoredAdapter

import java.io.File

class RestoredActivity : AppCompatActivity() {
    var myGridView: GridView? = null
    private var txtForNoFile: TextView? = null
    /**
     * This MIME type is sent with every view intent, whatever each file's real extension is.
     */
    var typeMine = "image/*"
    private var mNativeBannerAd: NativeBannerAd? = null
    private var interstitialAd: InterstitialAd? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restored)
        // This assigns interstitialAd, which onBackPressed later reads with !!.
        initInterstiitial()
        initNativeBannerAd()
        // Must be assigned before update_files runs, because that method dereferences it with !!.
        txtForNoFile = findViewById(R.id.txtNoFile)
        update_files()
        myGridView = findViewById(R.id.gridView1)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is asynchronous, so the listing below runs with whatever access the app
            // has now. Below API 23 no check is made here.
            if (!checkIfPermisiionGranted()) reqForPermission()
        }
        // listOfFiles is shared by all instances. A non-directory path leaves any earlier listing
        // in place. An empty folder shows the text, as a missing one does.
        if (!listOfFiles.isNullOrEmpty()) {
            // The adapter is set only when both views exist in the layout.
            if (txtForNoFile != null && myGridView != null) {
                txtForNoFile!!.visibility = View.GONE
                myGridView!!.adapter = RestoredAdapter(this, listOfFiles!!)
            }
        } else if (txtForNoFile != null) {
            txtForNoFile!!.visibility = View.VISIBLE
        }
        if (myGridView != null)
            myGridView!!.onItemClickListener =
                    AdapterView.OnItemClickListener { _, _, position, _ ->
                        val mediaName = "$path_for_file${listOfFiles!![position]}"
                        try {
                            val intentForViewMedia = Intent()
                            intentForViewMedia.action = Intent.ACTION_VIEW
                            val file = File(mediaName)
                            // The authority is the package name plus ".provider", so it has to
                            // match a FileProvider declared for this app.
                            intentForViewMedia.setDataAndType(FileProvider.getUriForFile(baseContext, applicationContext.packageName + ".provider", file), typeMine)
                            // This lets the receiving app read the content URI without its own
                            // storage permission.
                            intentForViewMedia.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivity(intentForViewMedia)
                        } catch (activityNotFoundException: ActivityNotFoundException) {
                            Toast.makeText(applicationContext, "No app can open this file", Toast.LENGTH_SHORT).show()
                        }
                    }
    }

    override fun onBackPressed() {
        // The counter is shared and grows on each back press. For example, the first press gives 1
        // and no ad, and the second gives 2 and shows the ad if it is loaded, then resets to 0. If
        // the ad is not loaded, the count keeps rising and the next press tries again.
        Utillities.userAction++
        super.onBackPressed()
        if (Utillities.userAction >= 2) {
            if (interstitialAd!!.isAdLoaded) {
                interstitialAd!!.show()
                Utillities.userAction = 0
            }
        }
    }

    fun update_files() {
        val direcory = File(path_for_media)
        // list() returns bare names, not full paths, and can return null when the folder cannot be
        // read.
        if (direcory.isDirectory) listOfFiles = direcory.list()
        if (listOfFiles == null) txtForNoFile!!.visibility = View.VISIBLE
    }

    private fun checkIfPermisiionGranted(): Boolean {
        return if ((ContextCompat.checkSelfPermission(
                        applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE
                )
                        == PackageManager.PERMISSION_GRANTED)
        ) true else false
    }

    private fun reqForPermission() {
        // The rationale toast appears only when the system reports an earlier refusal, but the
        // request below is made every time.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(applicationContext, "Please allow the permission", Toast.LENGTH_LONG).show()
        }
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionCode)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            // Only the first result is checked, because one permission is requested. A refusal, or
            // an empty result from a cancelled dialog, leaves the screen as it is.
            permissionCode -> if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                // The folder was listed before the grant, so the screen lists it again.
                recreate()
            }
            else -> {
            }
        }
    }

    private fun initNativeBannerAd() {
        mNativeBannerAd = NativeBannerAd(
            this, resources.getString(R.string.native_banner_ad)
        )
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            // Load errors are ignored, so the container keeps its layout contents.
            override fun onError(ad: Ad, adError: AdError) {}
            override fun onAdLoaded(ad: Ad) {
                val view =
                    NativeBannerAdView.render(this@RestoredActivity, mNativeBannerAd, NativeBannerAdView.Type.HEIGHT_120)
                val nativeBannerAdContainer =
                    findViewById<LinearLayout>(R.id.native_banner_ad_container)
                // Clearing first means a later load replaces the banner rather than stacking a
                // second one.
                nativeBannerAdContainer.removeAllViews()
                nativeBannerAdContainer.addView(view)
            }

            override fun onLoggingImpression(ad: Ad) {}
            override fun onMediaDownloaded(ad: Ad?) {}
            override fun onAdClicked(ad: Ad) {}
        }

        // Loading is asynchronous, and the listener's onAdLoaded renders the banner when it
        // arrives.
        mNativeBannerAd!!.loadAd(mNativeBannerAd!!.buildLoadAdConfig()
            .withAdListener(nativeAdListener)
            .build())
    }

    private fun initInterstiitial() {
        interstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_id))
        val interstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {}
            override fun onInterstitialDismissed(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {}
            override fun onAdLoaded(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
        }

        interstitialAd!!.buildLoadAdConfig()
            .withAdListener(interstitialAdListener)
        // onBackPressed checks isAdLoaded, so a back press made before this load finishes shows no
        // ad.
        interstitialAd!!.loadAd()
    }

    /**
     * These fields live on the class, so every instance of the activity shares them.
     */
    companion object {
        @JvmField
        var listOfFiles: Array<String>? = null
        @JvmField
        var path_for_file = ScanningActivity.directoryName
        /**
         * This is the same folder as path_for_file, the one AlbumActivity restores into. Listing
         * reads this path and opening a file uses the other, so the two must stay equal.
         */
        private val path_for_media = ScanningActivity.directoryName
        /**
         * The same code is sent in reqForPermission and matched in onRequestPermissionsResult.
         */
        private const val permissionCode = 1
    }
}
