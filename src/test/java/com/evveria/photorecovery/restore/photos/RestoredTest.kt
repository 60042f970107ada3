/*
 * Tests RestoredActivity, which lists the files in ScanningActivity.directoryName in a grid. It
 * covers the labels, view recycling, opening a file through a content URI of the app's provider,
 * the message for a missing folder, and the reload after storage access is granted.
 */
package com.evveria.photorecovery.restore.photos

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.evveria.photorecovery.restore.photos.activities.RestoredActivity
import com.evveria.photorecovery.restore.photos.activities.ScanningActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class RestoredTest : AppTest() {

    private fun restored() = start(Intent(RuntimeEnvironment.getApplication(), RestoredActivity::class.java))

    @Test
    fun listsTheRecoveredFolderAndOpensAPhotoThroughTheFileProvider() {
        File(ScanningActivity.directoryName).mkdirs()
        // Only the names matter; the contents are plain text, not images.
        listOf("1.jpg", "2.jpg").forEach { File(ScanningActivity.directoryName, it).writeText(it) }
        val screen = restored()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.txtNoFile).visibility)
        val grid = screen.findViewById<GridView>(R.id.gridView1)
        val labels = (0 until grid.adapter.count).map {
            grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.grid_item_label).text.toString()
        }
        // Compared as sets, since a directory listing comes in no fixed order.
        assertEquals(setOf("1.jpg", "2.jpg"), labels.toSet())
        // Passing a used row as convertView must still rebind it to position 1.
        val recycled = grid.adapter.getView(1, grid.adapter.getView(0, null, grid), grid)
        assertEquals(labels[1], recycled.findViewById<TextView>(R.id.grid_item_label).text.toString())

        grid.performItemClick(null, 0, 0)
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("image/*", view.type)
        // Only the read-grant bit is checked; other flags may be set too.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertEquals("content", view.data!!.scheme)
        assertEquals("com.evveria.photorecovery.restore.photos.provider", view.data!!.authority)
        // The last URI segment must decode to the file name shown at position 0.
        assertEquals(labels[0], Uri.decode(view.data!!.lastPathSegment))
    }

    @Test
    fun withoutTheRecoveredFolderItSaysThereIsNoFile() {
        // No recovered folder exists after freshProcess, so the message shows and no adapter is
        // set.
        val screen = restored()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.txtNoFile).visibility)
        assertNull(screen.findViewById<GridView>(R.id.gridView1).adapter)
    }

    @Test
    fun grantingStorageListsTheFilesThatItThenReads() {
        val app = RuntimeEnvironment.getApplication()
        // With read access denied the screen asks for it. The file is written afterwards, so only
        // the reload after the grant can list it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = restored()
        File(ScanningActivity.directoryName).mkdirs()
        File(ScanningActivity.directoryName, "1.jpg").writeText("1")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val request = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        // Read through the controller, whose get() gives the instance it currently drives.
        val shown = controllers[screen]!!.get()
        assertEquals(1, shown.findViewById<GridView>(R.id.gridView1).adapter.count)
    }
}
