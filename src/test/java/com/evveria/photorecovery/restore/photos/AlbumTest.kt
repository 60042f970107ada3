/*
 * Robolectric tests of the album screen. Each test writes three identical images under
 * DCIM/Camera, runs a deep scan from ScanningActivity and opens the only folder's album. It then
 * drives cells, the popup menu, delete and restore. The tests check the selection marks, the
 * visibility of the button bar, which files stay on disk, the toasts, the restore dialog, and what
 * the folder list and RestoredActivity show afterwards. The scanned screen is kept in photos so
 * that a test can return to it.
 */
package com.evveria.photorecovery.restore.photos

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evveria.photorecovery.restore.photos.activities.AlbumActivity
import com.evveria.photorecovery.restore.photos.activities.RestoredActivity
import com.evveria.photorecovery.restore.photos.activities.ScanningActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

class AlbumTest : AppTest() {
    /**
     * Set by album(). The delete test resumes this screen to see the folder list after the album
     * closes.
     */
    private lateinit var photos: Activity

    /** Scans three images in one folder and opens that folder's album from the folder list. */
    private fun album(): Activity {
        listOf("a", "b", "c").forEach { image("DCIM/Camera/$it.png") }
        // The !! fails the test unless the deep scan started a screen.
        photos = scan(start(Intent(RuntimeEnvironment.getApplication(), ScanningActivity::class.java)), R.id.deep_scan)!!
        idle()
        // With one folder on storage, position 0 is DCIM/Camera.
        photos.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Running the main looper after the start lets the album's grid lay out before any cell is
        // looked up.
        return next(photos).also { idle() }
    }

    private fun grid(album: Activity) = album.findViewById<RecyclerView>(R.id.recyclerview)

    private fun cell(album: Activity, position: Int): View {
        // findViewHolderForAdapterPosition only finds holders that are laid out, so pending layout
        // runs first. The !! fails the test for a position that has no holder.
        idle()
        return grid(album).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Tapping the image inside a cell toggles that cell's selection.
     */
    private fun pick(album: Activity, position: Int) = cell(album, position).findViewById<View>(R.id.image).performClick()

    /**
     * A cell counts as selected only while its check_img is visible.
     */
    private fun checked(album: Activity, position: Int) = cell(album, position).findViewById<View>(R.id.check_img).visibility == View.VISIBLE

    /**
     * Read from the adapter, so the order matches grid positions and index i in the result is cell
     * i.
     */
    private fun paths(album: Activity) = (grid(album).adapter as AlbumActivity.AlbumAdapter).imageModelsValues.map { it.path }

    /**
     * The bar holding delete and restore. Tests expect GONE whenever nothing is selected.
     */
    private fun buttons(album: Activity) = album.findViewById<View>(R.id.btn_layout).visibility

    @Test
    fun tapsAndTheMenuSelectAndDeselectImages() {
        val album = album()
        assertEquals(View.GONE, buttons(album))
        pick(album, 1)
        assertTrue(checked(album, 1))
        assertEquals(View.VISIBLE, buttons(album))
        // A second tap on the same cell undoes the first, and the bar follows whether anything is
        // selected, not the last tap.
        pick(album, 1)
        assertFalse(checked(album, 1))
        assertEquals(View.GONE, buttons(album))

        tap(album, R.id.menu_icon)
        // performIdentifierAction runs the item of the popup that menu_icon opened, as a user's
        // choice would.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.select_all_menu, 0)
        assertTrue((0..2).all { checked(album, it) })
        assertEquals(View.VISIBLE, buttons(album))
        tap(album, R.id.menu_icon)
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.deselect_all_menu, 0)
        assertTrue((0..2).none { checked(album, it) })
        assertEquals(View.GONE, buttons(album))
    }

    @Test
    fun deletingSelectionsApartRemovesThoseFilesAndCellsAndTheFolderListDropsThem() {
        val album = album()
        val before = paths(album)
        // Picking 2 and then 0 leaves index 1, so only before[1] may survive, both in the grid and
        // on disk.
        pick(album, 2)
        pick(album, 0)
        tap(album, R.id.delete_btn)
        assertEquals("2 file(s) deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(before[1]), paths(album))
        assertEquals(listOf(before[1]), before.filter { File(it).exists() })
        assertEquals(View.GONE, buttons(album))

        // After the album closes, pausing and resuming photos makes the folder list show the
        // remaining count: one image.
        album.onBackPressed()
        assertTrue(album.isFinishing)
        controllers[photos]!!.pause().resume()
        idle()
        val list = photos.findViewById<RecyclerView>(R.id.list)
        assertEquals("1\nImages", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun restoreCopiesTheSelectionIntoTheRecoveredFolderThatTheRestoredScreenLists() {
        val album = album()
        pick(album, 0)
        pick(album, 2)
        tap(album, R.id.restore_btn)
        idle()
        // The toast starts with the number of files copied.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("2 "))
        val recovered = File(ScanningActivity.directoryName).listFiles()!!
        assertEquals(2, recovered.size)
        // Every image() call writes the same bytes, so comparing each copy with cell 0's file
        // checks the content of any copy.
        assertTrue(recovered.all { it.readBytes().contentEquals(File(paths(album)[0]).readBytes()) })
        // The dialog comes after a delay. idle() alone runs only what is already due, so the clock
        // is moved on by 1000 ms.
        idleFor(1000)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // cancl_video closes the dialog and starts no screen.
        dialog.findViewById<View>(R.id.cancl_video).performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(album).nextStartedActivity)

        // The count of 1 shows that the first restore cleared the selection; otherwise this
        // restore would copy three files.
        pick(album, 1)
        tap(album, R.id.restore_btn)
        idleFor(1000)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1 "))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.show_vid).performClick()
        val restored = next(album)
        assertTrue(restored is RestoredActivity)
        // Three files: two from the first restore and one from the second.
        assertEquals(3, restored.findViewById<GridView>(R.id.gridView1).adapter.count)
    }

    @Test
    fun aRestoreCountsWhatItCopiedAndLeavesNoSelectionOrDialogBehind() {
        val album = album()
        val before = paths(album)
        // With the file behind cell 0 gone, its copy fails, so the count is 0 and no dialog stays
        // showing.
        File(before[0]).delete()
        pick(album, 0)
        tap(album, R.id.restore_btn)
        idleFor(1000)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("0 "))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // The missing file still has its cell, so position 1 is before[1], and deleting it leaves
        // before[0] and before[2].
        pick(album, 1)
        tap(album, R.id.delete_btn)
        assertEquals(listOf(before[0], before[2]), paths(album))

        // Position 1 is now before[2], which still exists, so this restore copies one file.
        pick(album, 1)
        tap(album, R.id.restore_btn)
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1 "))
        // Leaving before the delay has run must leave no dialog showing once the time passes.
        album.onBackPressed()
        idleFor(1000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
