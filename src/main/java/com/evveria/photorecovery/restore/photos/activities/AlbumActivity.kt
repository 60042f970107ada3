/*
 * Shows the images of one folder picked on the previous screen in a two-column grid, lets the user
 * tick images one at a time or all at once through a popup menu, and then deletes or restores the
 * ticked ones. The image list, the folder's path list, the selected paths and the selected
 * positions are updated together on every tick, untick, select-all, delete and restore, because
 * the adapter reads images and paths by the same position. Deletion runs on the main thread, while
 * restoring copies files in a background task and reports back when it finishes. On back, the
 * deleted paths and folder name go out in a local broadcast, and a shared action counter decides
 * when an interstitial ad is shown.
 */
package com.evveria.photorecovery.restore.photos.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView
import com.evveria.photorecovery.restore.photos.R
import com.evveria.photorecovery.restore.photos.Utills.Utillities
import com.evveria.photorecovery.restore.photos.models.Image

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections

/**
 * The activity is its own click listener for the delete, restore and menu buttons, and onClick
 * tells them apart by view id.
 */
class AlbumActivity : AppCompatActivity(), View.OnClickListener {
    private var rv: RecyclerView? = null
    private var albumAdapter: AlbumAdapter? = null
    private var loadScreen = 0
    var dailog: Dialog? = null
    /**
     * Set once in onCreate to the number of images the folder had on opening; deletions do not
     * change it.
     */
    private var folderSize = 0
    /**
     * Paths of ticked images in the order they were ticked; unticking removes the path again, and
     * both delete and restore work from this list.
     */
    private val path_for_selected = ArrayList<String>()

    /**
     * Assigned the list stored for this folder in PhotosActivity.pathOfImage; deletions remove
     * paths from it so its positions keep matching image__list.
     */
    var foldersList: ArrayList<String>? = ArrayList()
    /**
     * One Image per path of foldersList, in the same order, so an index here is also the adapter
     * position.
     */
    private val image__list = ArrayList<Image>()
    private var delete_btn_layout: LinearLayout? = null
    var layout_btn: LinearLayout? = null
    private var restrore_btn_layout: LinearLayout? = null
    private var image_for_menu_icon_more: ImageView? = null
    private var clicked = false
    private var mNativeBannerAd: NativeBannerAd? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Number of files copied by the latest restore; written by the background task and read in
     * onPostExecute.
     */
    private var copied_counting = 0
    /**
     * Collects every path deleted while this screen is open, for the broadcast sent on back press.
     */
    private val selected_path_for_saved = ArrayList<String>()
    private var fName: String? = null
    /**
     * Adapter positions of ticked images, kept alongside path_for_selected; deletion sorts it
     * before use.
     */
    private val position_selected = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)

        initialization_of_views()

        initInterstiitial()
        initNativeBannerAd()

        // The delete/restore bar starts hidden and only appears once at least one image is ticked.
        layout_btn!!.visibility = View.GONE

        rv!!.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // The folder index comes from the "position" extra, 0 when absent, and indexes both
        // PhotosActivity.pathOfImage and PhotosActivity.listOfFolders, so those two must line up.
        val position = intent.getIntExtra("position", 0)
        foldersList = PhotosActivity.pathOfImage[position]
        for (i in foldersList!!) {
            val newImage = Image(i, false)
            image__list.add(newImage)
        }
        fName = PhotosActivity.listOfFolders[position]
        albumAdapter = AlbumAdapter(this, image__list)
        folderSize = image__list.size
        // An empty folder still gets an adapter with no items; the toast is the only feedback.
        if (image__list.size == 0) {
            Toast.makeText(this, "No images found!", Toast.LENGTH_SHORT).show()
        }
        rv!!.adapter = albumAdapter


        delete_btn_layout!!.setOnClickListener(this)

        restrore_btn_layout!!.setOnClickListener(this)



        image_for_menu_icon_more!!.setOnClickListener(this)
    }

    private fun initialization_of_views() {
        delete_btn_layout = findViewById(R.id.delete_btn)
        restrore_btn_layout = findViewById(R.id.restore_btn)
        layout_btn = findViewById(R.id.btn_layout)
        rv = findViewById(R.id.recyclerview)
        image_for_menu_icon_more = findViewById(R.id.menu_icon)
    }

    private fun function_for_showing_menu() {
        // A new popup anchored on the menu icon is built each time the menu is opened.
        val popup = PopupMenu(this, image_for_menu_icon_more)
        //inflating menu from xml resource
        popup.menuInflater.inflate(R.menu.menu, popup.menu)
        //adding click listener
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {

                    R.id.select_all_menu -> {
                        // Select all rebuilds both selection lists from scratch, so images ticked
                        // earlier are not added twice; with 3 images the lists become all three
                        // paths and positions 0, 1, 2.
                        path_for_selected.clear()
                        position_selected.clear()
                        for (i in 0 until image__list.size) {
                            image__list[i].isCheck = true
                            path_for_selected.add(image__list[i].path)
                            position_selected.add(i)
                        }
                        // setItems gets the same list object back, so its effect is a full redraw
                        // showing the new tick states.
                        albumAdapter!!.setItems(image__list)
                        layout_btn!!.visibility = View.VISIBLE
                    }
                    R.id.deselect_all_menu -> {
                        path_for_selected.clear()
                        position_selected.clear()
                        for (i in 0 until image__list.size) {
                            image__list[i].isCheck = false
                        }
                        albumAdapter!!.setItems(image__list)
                        layout_btn!!.visibility = View.GONE
                    }
                }

                return true
            }
        })
        //displaying the popup
        popup.show()
    }

    /**
     * Deletes each selected file, asks the media scanner to rescan its path, and removes it from
     * foldersList and image__list before redrawing and clearing the selection.
     */
    private fun functionForDeletingSelectedImages() {
        // Positions must be ascending for the offset below: deleting positions 1 and 4 from
        // [a,b,c,d,e] removes index 1 (b), then index 4-1=3, which is e after the shift.
        Collections.sort(position_selected)
        var removed = 0
        for (i in path_for_selected) {
            File(i).delete()
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(i))))
            foldersList?.remove(i)
            // every earlier removal shifts the remaining positions down by one
            val index = position_selected[removed] - removed
            image__list.removeAt(index)
            // Kept for the broadcast sent from onBackPressed.
            selected_path_for_saved.add(i)
            removed++
        }
        albumAdapter!!.setItems(image__list)
        // removed equals the number of selected paths the loop went through.
        Toast.makeText(this, removed.toString() + " file(s) deleted", Toast.LENGTH_SHORT).show()
        position_selected.clear()
        path_for_selected.clear()


        layout_btn!!.visibility = View.GONE

    }

    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        if (src.isDirectory) {
            directoryCopy(src, dst)
        } else {
            fCopyFunction(src, dst)
        }
    }

    @Throws(IOException::class)
    private fun directoryCopy(src: File, dst: File) {
        if (!dst.exists()) {
            dst.mkdir()
        }
        for (`object` in src.list()) {
            copy(File(src, `object`), File(dst, `object`))
        }
    }

    @Throws(IOException::class)
    private fun fCopyFunction(sourceFile: File, dest: File) {
        try {
            val inStream = FileInputStream(sourceFile)
            val outStream = FileOutputStream(dest)
            var size: Int
            val buffer = ByteArray(1024)

            // also stores each read count in size before the test, since Kotlin has no assignment
            // expression; the loop ends when read returns -1 at end of file.
            while ((inStream.read(buffer)).also { size = it } > 0) {
                outStream.write(buffer, 0, size)
            }
            outStream.close()
            inStream.close()

            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)))

        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    override fun onResume() {

        super.onResume()
    }

    /**
     * Sends the deleted paths and folder name as a local broadcast with the action "Deleted Paths"
     * so a receiver can drop them from its own lists, then finishes the screen.
     */
    override fun onBackPressed() {
        if (!clicked) {
            path_for_selected.clear()
        }
        val intent = Intent("Deleted Paths")
        intent.putExtra("Deleted List", selected_path_for_saved)
        intent.putExtra("folder_name", fName)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        finish()
        // userAction is a counter shared through Utillities: once it reaches 2 and the
        // interstitial has loaded, the ad shows and the counter resets to 0; if no ad is loaded,
        // the counter keeps growing and the next action tries again.
        Utillities.userAction++
        if (Utillities.userAction >= 2) {
            if (interstitialAd!!.isAdLoaded) {
                interstitialAd!!.show()
                Utillities.userAction = 0
            }
        }

    }

    /**
     * Delete and restore count as user actions and may show the ad; opening the menu only raises
     * the counter.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.delete_btn -> {
                Utillities.userAction++
                functionForDeletingSelectedImages()
                if (Utillities.userAction >= 2) {
                    if (interstitialAd!!.isAdLoaded) {
                        interstitialAd!!.show()
                        Utillities.userAction = 0
                    }
                }
            }
            R.id.menu_icon -> {
                Utillities.userAction++
                function_for_showing_menu()
            }
            R.id.restore_btn -> {
                // The task copies path_for_selected in its constructor, here on the main thread,
                // before execute hands the work to the background thread.
                RestoreAlbumBackgroundAsyncTask().execute()
                Utillities.userAction++
                if (Utillities.userAction >= 2) {
                    if (interstitialAd!!.isAdLoaded) {
                        interstitialAd!!.show()
                        Utillities.userAction = 0
                    }
                }
            }
        }
    }

    /**
     * Binds the activity's images to grid cells; being an inner class lets the click handlers
     * update the activity's selection lists and button bar directly.
     */
    inner class AlbumAdapter(private val mContext: Context, var imageModelsValues: List<Image>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        fun setItems(imageLists: List<Image>) {
            this.imageModelsValues = imageLists
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return try {
                imageModelsValues.size
            } catch (e: NullPointerException) {
                0
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val photooHlder = (holder as AlbumViewHolder)

            // Tick state is read from image__list while the click handler and Glide use
            // imageModelsValues; every setItems call and the constructor pass image__list, so both
            // refer to the same list.
            val image = image__list[position]

            if (image.isCheck) {
                photooHlder.ImageCheck.visibility = View.VISIBLE
                // Ticked images get a translucent tint (alpha 65 of 255) and the check mark;
                // unticked ones get a transparent filter, which clears any tint left on a recycled
                // view.
                photooHlder.my_image_view!!.setColorFilter(Color.argb(65, 64, 66, 1))
            } else {
                photooHlder.ImageCheck.visibility = View.GONE
                photooHlder.my_image_view!!.setColorFilter(Color.TRANSPARENT)
            }

            // The listener captures the position it was bound with; after a delete or restore,
            // setItems rebinds every cell, so the captured positions are refreshed.
            photooHlder.my_image_view!!.setOnClickListener {
                val image = imageModelsValues[position]
                val img_check = image.isCheck
                if (!img_check) {
                    image.isCheck = true
                    photooHlder.ImageCheck.visibility = View.VISIBLE
                    photooHlder.my_image_view!!.setColorFilter(Color.argb(65, 64, 66, 1))
                    // The path is taken from foldersList at the same position, which relies on
                    // foldersList and image__list staying aligned.
                    path_for_selected.add(foldersList!![position])
                    position_selected.add(position)
                    if (path_for_selected.size != 0) {
                        layout_btn!!.visibility = View.VISIBLE
                    }
                } else {
                    // Unticking hides the bar first and shows it again if other images remain
                    // ticked.
                    layout_btn!!.visibility = View.GONE
                    image.isCheck = false
                    photooHlder.ImageCheck.visibility = View.GONE
                    photooHlder.my_image_view!!.setColorFilter(Color.TRANSPARENT)
                    path_for_selected.remove(foldersList!![position])
                    position_selected.remove(position)
                    if (path_for_selected.size != 0) {
                        layout_btn!!.visibility = View.VISIBLE
                    }
                }
            }

            // Glide loads the image straight from its file path, scaled with fitCenter.
            Glide.with(photooHlder.my_image_view!!.context).load(imageModelsValues[position].path).fitCenter().into(photooHlder.my_image_view!!)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
            return AlbumViewHolder(view)
        }

        /**
         * The deselect layout is always hidden; the check mark starts hidden and onBindViewHolder
         * sets it for each item.
         */
        inner class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val my_image_view: ImageView = itemView.findViewById(R.id.image)
            private val deselect_layout: LinearLayout = itemView.findViewById(R.id.des_layout)
            val ImageCheck: ImageView = itemView.findViewById(R.id.check_img)


            init {
                deselect_layout.visibility = View.GONE
                ImageCheck.visibility = View.GONE
            }

            override fun toString(): String {
                return super.toString()
            }
        }


    }

    /**
     * Restores the selection off the main thread; onPostExecute then clears all selection state on
     * the main thread and offers a dialog that opens RestoredActivity.
     */
    inner class RestoreAlbumBackgroundAsyncTask : AsyncTask<Void?, Void?, Void?>() {
        private val selected = ArrayList(path_for_selected)

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            Toast.makeText(this@AlbumActivity, copied_counting.toString() + " Video Restored to " + ScanningActivity.directoryName, Toast.LENGTH_SHORT).show()
            path_for_selected.clear()
            position_selected.clear()
            layout_btn!!.visibility = View.GONE

            // Unticks every image so the grid matches the cleared selection lists.
            for (i in 0 until image__list.size) {
                image__list[i].isCheck = false
            }
            albumAdapter!!.setItems(image__list)
            // The dialog is only built when at least one copy succeeded and the activity is not
            // finishing.
            if (copied_counting > 0) {
                if (!isFinishing) {
                    dailog = Dialog(this@AlbumActivity)
                    dailog!!.setContentView(R.layout.view_alert)
                    // The dialog appears after 1000 ms unless the screen has gone by then, and its
                    // buttons are wired right away so they work as soon as it shows.
                    Handler().postDelayed({ if (!isFinishing && !isDestroyed) dailog!!.show() }, 1000L)
                    val show_vid = dailog!!.findViewById<TextView>(R.id.show_vid)
                    val cancl_video = dailog!!.findViewById<TextView>(R.id.cancl_video)
                    show_vid.setOnClickListener(View.OnClickListener {
                        val intent = Intent(this@AlbumActivity, RestoredActivity::class.java)
                        startActivity(intent)
                        dailog!!.dismiss()
                    })
                    cancl_video.setOnClickListener { dailog!!.dismiss() }
                }
            }
        }

        override fun onProgressUpdate(vararg values: Void?) {
            super.onProgressUpdate(*values)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // The worker copies the selection as it stood when the task was made, on the main
            // thread, which may change or clear it meanwhile. The count is this restore's alone.
            copied_counting = 0
            val listSize = selected.size
            for (i in 0 until listSize) {
                val sdFile = File(selected[i])
                // The target directory is checked, and created if missing, again for each file.
                val directory = File(ScanningActivity.directoryName)
                if (!directory.exists()) directory.mkdirs()
                // Every restored file gets a millisecond timestamp, its place in the selection (files
                // copied within one millisecond keep apart) and a .jpg name. directoryName is joined
                // without a separator, so it has to end with one for the file to land inside the
                // directory.
                val dFile = File(ScanningActivity.directoryName + System.currentTimeMillis() + "_" + i + ".jpg")

                try {
                    // A failed copy is skipped silently and not counted, so the toast reports only
                    // the files that were copied.
                    copy(sdFile, dFile)
                    copied_counting++
                } catch (e: Exception) {
                }
            }
            return null
        }

    }

    /**
     * Loads a native banner and, once it arrives, renders it in the HEIGHT_120 style into the
     * banner container, replacing anything already there; load errors are ignored and leave the
     * container as it was.
     */
    private fun initNativeBannerAd() {
        mNativeBannerAd = NativeBannerAd(this, resources.getString(R.string.native_banner_ad))
        val loadAdConfig = mNativeBannerAd!!.buildLoadAdConfig()
                .withAdListener(object : NativeAdListener {
                    override fun onMediaDownloaded(ad: Ad) {}
                    override fun onError(ad: Ad, adError: AdError) {}
                    override fun onAdLoaded(ad: Ad) {
                        val adView = NativeBannerAdView.render(this@AlbumActivity, mNativeBannerAd,
                                NativeBannerAdView.Type.HEIGHT_120)
                        val nativeBannerAdContainer = findViewById<LinearLayout>(R.id.native_banner_ad_container)
                        nativeBannerAdContainer.removeAllViews()
                        nativeBannerAdContainer.addView(adView)
                    }

                    override fun onAdClicked(ad: Ad) {}
                    override fun onLoggingImpression(ad: Ad) {}
                }).build()
        mNativeBannerAd!!.loadAd(loadAdConfig)
    }

    /**
     * Starts loading the interstitial when the screen is created so it can be ready when the
     * action counter asks; all its callbacks are empty, and the code only checks it through
     * isAdLoaded.
     */
    private fun initInterstiitial() {
        interstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_id))
        interstitialAd!!.buildLoadAdConfig()
                .withAdListener(object : InterstitialAdListener {
                    override fun onInterstitialDisplayed(ad: Ad) {}
                    override fun onInterstitialDismissed(ad: Ad) {}
                    override fun onError(ad: Ad, adError: AdError) {}
                    override fun onAdLoaded(ad: Ad) {}
                    override fun onAdClicked(ad: Ad) {}
                    override fun onLoggingImpression(ad: Ad) {}
                })

        interstitialAd!!.loadAd()
    }
}
