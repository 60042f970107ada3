/*
 * Scan tests on a fixed tree: three images in DCIM/Camera, one in Pictures, one under the hidden
 * .thumbnails folder and a text file in Documents. A deep scan from home must find all five
 * images, and a quick scan from StartActivity only the hidden one. A denied request must find
 * nothing. The scanned folders are then listed largest first and open their album.
 */
package com.evveria.photorecovery.restore.photos

import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evveria.photorecovery.restore.photos.Utills.Utillities
import com.evveria.photorecovery.restore.photos.activities.AlbumActivity
import com.evveria.photorecovery.restore.photos.activities.PhotosActivity
import com.evveria.photorecovery.restore.photos.activities.ScanningActivity
import com.evveria.photorecovery.restore.photos.activities.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ScanTest : AppTest() {

    @Before
    fun files() {
        image("DCIM/Camera/a.png")
        image("DCIM/Camera/b.png")
        image("DCIM/Camera/c.png")
        image("Pictures/d.png")
        image(".thumbnails/e.png")
        File(storage, "Documents").mkdirs()
        // Not an image, so with invalid image data disallowed it must not be counted.
        File(storage, "Documents/notes.txt").writeText("not an image")
    }

    private fun home() = start(Intent(RuntimeEnvironment.getApplication(), ScanningActivity::class.java))

    @Test
    fun deepScanCountsEveryImageBehindTheScanningDialog() {
        val photos = scan(home(), R.id.deep_scan)!!
        // The deep scan button sets deepQuick to 2.
        assertEquals(2, Utillities.deepQuick)
        // The scanning dialog must be gone once the result screen opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(photos is PhotosActivity)
        // The count reaches PhotosActivity as the size extra: 3 + 1 + 1 = 5.
        assertEquals(5, photos.intent.getIntExtra("size", -1))
    }

    @Test
    fun quickScanCollectsOnlyHiddenPaths() {
        val photos = scan(start(Intent(RuntimeEnvironment.getApplication(), StartActivity::class.java)), R.id.quick_scan)!!
        assertEquals(1, Utillities.deepQuick)
        // Only .thumbnails/e.png lies on a hidden path.
        assertEquals(1, photos.intent.getIntExtra("size", -1))
    }

    @Test
    fun deniedPermissionStartsNoScan() {
        assertNull(scan(home(), R.id.deep_scan, PackageManager.PERMISSION_DENIED))
        // No dialog was ever created, so no scan began.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun foldersWithImagesAreListedLargestFirstAndOpenTheirAlbum() {
        val photos = scan(home(), R.id.deep_scan)!!
        idle()
        val list = photos.findViewById<RecyclerView>(R.id.list)
        assertEquals(3, list.adapter!!.itemCount)
        val titles = (0 until 3).map { (list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title)).text.toString() }
        // DCIM/Camera's three come first; the two one-image folders share the same title, so their
        // order is not checked.
        assertEquals(listOf("3\nImages", "1\nImages", "1\nImages"), titles)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The row's own nested list shows that folder's three images.
        assertEquals(3, first.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)

        first.findViewById<android.view.View>(R.id.root).performClick()
        val album = next(photos)
        assertTrue(album is AlbumActivity)
        // The album receives the folder's index in the list as the position extra.
        assertEquals(0, album.intent.getIntExtra("position", -1))
        assertEquals(3, album.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
    }
}
