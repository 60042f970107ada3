/*
 * Shows the start screen with two buttons, and both taps add one to Utillities.userAction. One
 * button opens ScanningActivity directly. The other sets Utillities.deepQuick to 1 and asks for
 * write access to external storage. Only a granted answer to that request, matched by
 * permissionCode, runs FilesScanner with this activity as its context.
 */
package com.evveria.photorecovery.restore.photos.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.evveria.photorecovery.restore.photos.R
import com.evveria.photorecovery.restore.photos.Utills.FilesScanner
import com.evveria.photorecovery.restore.photos.Utills.Utillities

/**
 * Screen after the splash: opens ScanningActivity, the app's home, and starts the quick scan, which
 * collects only images on hidden paths.
 */
class StartActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        findViewById<View>(R.id.btnStart).setOnClickListener(this)
        findViewById<View>(R.id.quick_scan).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Every tap on either button adds one here, before the buttons are told apart.
        Utillities.userAction++
        if (view.id == R.id.quick_scan) {
            // Set before the request is made, so deepQuick stays 1 even when access is later
            // denied and no scan runs.
            Utillities.deepQuick = 1
            // The scan runs from onRequestPermissionsResult once storage access is granted.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionCode)
        } else {
            startActivity(Intent(this, ScanningActivity::class.java))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied answer or an empty result, as when the request is cancelled, starts no scan,
        // and no screen opens.
        if (requestCode == permissionCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FilesScanner(this).execute()
        }
    }

    companion object {
        /**
         * AppTest.scan asserts this exact value on the recorded request, so changing it breaks
         * every scan test.
         */
        private const val permissionCode = 786
    }
}
