/*
 * Base class for every suite. Before each test it wipes target/storage, points external storage
 * there, makes invalid image bytes fail to decode, runs AsyncTask work inline, and resets the
 * app's statics and AppConfig. start() keeps each ActivityController in controllers, so a test can
 * drive a screen's lifecycle later. next() follows whatever a screen started. scan() plays the
 * tap-then-grant sequence that the scan buttons need, and image() writes the same small PNG
 * wherever a test wants an image.
 */
package com.evveria.photorecovery.restore.photos

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.util.Base64
import android.view.View
import com.evveria.photorecovery.restore.photos.Utills.AppConfig
import com.evveria.photorecovery.restore.photos.Utills.FilesScanner
import com.evveria.photorecovery.restore.photos.Utills.Utillities
import com.evveria.photorecovery.restore.photos.activities.RestoredActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import java.util.concurrent.Executor

/**
 * Runs the app under Robolectric as a fresh process would: one external storage folder whose
 * path stays the same across tests (the app keeps folder names in statics), the app's statics at
 * their start values, files that are no images answering as on a device, and AsyncTasks run in
 * order on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Resolved against the test run's working directory; freshProcess wipes it before each test.
     */
    val storage: File = File("target/storage").absoluteFile
    /**
     * Filled only by start(). JUnit makes a new instance for each test, so it holds only the
     * current test's screens.
     */
    val controllers = HashMap<Activity, ActivityController<out Activity>>()

    @Before
    fun freshProcess() {
        // Deleted first so that no file from an earlier test turns up in a scan.
        storage.deleteRecursively()
        storage.mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage.path))
        // With false, decoding bytes that are not an image gives no bitmap, so ScanTest's text
        // file is not counted as an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // Background work runs at once on the calling thread. Results posted to the paused main
        // looper still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        // These statics outlive a test within one JVM, so each one is put back to its start value.
        Utillities.userAction = 0
        Utillities.deepQuick = 0
        FilesScanner.folderImage.clear()
        RestoredActivity.listOfFiles = null
        forgetAppConfig()
    }

    /** Drops AppConfig's process-wide instance, as a new process starts without one. */
    fun forgetAppConfig() {
        // The field is private and looked up by name, so renaming ourInstance in AppConfig breaks
        // every test at setup.
        AppConfig::class.java.getDeclaredField("ourInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Starts the launcher activity of the manifest, as a launcher would. */
    fun launch(): Activity {
        val context = RuntimeEnvironment.getApplication()
        // The !! fails the test when the manifest names no launcher activity.
        return start(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    fun start(intent: Intent): Activity {
        // Loads the class that the intent names, so an intent without a component fails here.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() runs create, start, postCreate, resume and visible, so the screen is shown and
        // can be laid out.
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /** Opens the screen that [from] started last, after the main thread has run what is due. */
    fun next(from: Activity): Activity {
        idle()
        // nextStartedActivity removes the intent it returns, so each started screen is followed
        // only once.
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("no screen started from " + from.javaClass.simpleName, intent)
        return start(intent)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Moves the paused main looper's clock forward and runs what falls due; delayed steps such as
     * the splash timer need this.
     */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun tap(screen: Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
    }

    /** Taps [control], answers the storage request with [grant] and returns the screen the scan opened. */
    fun scan(screen: Activity, control: Int, grant: Int = PackageManager.PERMISSION_GRANTED): Activity? {
        tap(screen, control)
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(786, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        // The shadow records the request but does not answer it, so the result is delivered here
        // by hand with [grant] for the one permission.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(grant))
        idle()
        // The permission request itself is recorded as a started intent without a component.
        val started = generateSequence { shadowOf(screen).nextStartedActivity }.toList()
        // Null when nothing with a component was started, as when access is denied.
        return started.firstOrNull { it.component != null }?.let { start(it) }
    }

    /** Writes a 1×1 PNG at [path] under external storage. */
    fun image(path: String): File = File(Environment.getExternalStorageDirectory(), path).apply {
        // Creates missing folders such as DCIM/Camera first.
        parentFile!!.mkdirs()
        writeBytes(Base64.decode(PNG, Base64.DEFAULT))
    }

    companion object {
        /**
         * Every image written by image() has exactly these bytes, so all test images have equal
         * content.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
    }
}
