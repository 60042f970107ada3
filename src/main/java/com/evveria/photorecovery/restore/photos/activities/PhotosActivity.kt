/*
 * Lists groups of image paths, one row per non-empty list, sorted largest first, each showing its
 * count and a horizontal strip of thumbnails, and opens AlbumActivity for a tapped row. onResume
 * rebuilds everything: it reads the map from FilesScanner.folderImage, refills the companion lists
 * pathOfImage and listOfFolders, strips paths reported deleted through the local "Deleted Paths"
 * broadcast and attaches a fresh CategoriesAdapter. The order of pathOfImage fixes the meaning of
 * the position extra sent to AlbumActivity. A Facebook native banner ad is requested once in
 * onCreate.
 */
package com.evveria.photorecovery.restore.photos.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdView
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView
import com.evveria.photorecovery.restore.photos.R
import com.evveria.photorecovery.restore.photos.Utills.FilesScanner
import com.evveria.photorecovery.restore.photos.Utills.Utillities

class PhotosActivity : AppCompatActivity() {
    /**
     * Holds the first remaining path of each list, in sorted order; its size sets the outer
     * adapter's row count.
     */
    private val listOfThumbnails = ArrayList<String>()
    private var myPref: SharedPreferences? = null
    private var my_editor: SharedPreferences.Editor? = null

    private var listOfHashMap: HashMap<String, ArrayList<String>>? = HashMap()
    private var mSize = 0

    private var popupmenuImage: ImageView? = null
    private var a_position = 0

    /**
     * Collects paths reported deleted across resumes and is only ever appended to here, so each
     * onResume removes all of them again.
     */
    private val listOfDeletedImages = ArrayList<String>()

    private var mNativeBannerAd: NativeBannerAd? = null
    private var adView: AdView? = null
    private var adContainerView: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photos)
        viewsInitialization()
        initNativeBannerAd()
        myPref = PreferenceManager.getDefaultSharedPreferences(this)
        if (myPref != null) {
            my_editor = myPref!!.edit()
        }

    }

    private fun viewsInitialization() {
        popupmenuImage=findViewById(R.id.menu_icon)
    }

    /**
     * Registered in onResume and unregistered in onDestroy; local broadcasts are delivered on the
     * main thread, so appending here does not overlap with onResume.
     */
    var deletedPathsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            // AlbumActivity sends the paths it deleted when it closes; onResume drops them.
            intent.getStringArrayListExtra("Deleted List")?.let { listOfDeletedImages.addAll(it) }
        }
    }

    override fun onDestroy() {
        val bManager = LocalBroadcastManager.getInstance(this)
        bManager.unregisterReceiver(deletedPathsReceiver)

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Any exception aborts the rebuild silently, and the screen keeps whatever adapter it
        // already had.
        try {
            a_position = 0

            val bManager = LocalBroadcastManager.getInstance(this)
            bManager.registerReceiver(
                deletedPathsReceiver,
                IntentFilter("Deleted Paths")
            )
            mSize = intent.getIntExtra("size", 0)

            // The map's value lists go into pathOfImage by reference, so the removals below also
            // change the lists held in listOfHashMap.
            listOfHashMap=FilesScanner.folderImage

            // Cleared first because the companion lists outlive this instance and onResume runs on
            // every return to the screen.
            listOfFolders.clear()
            pathOfImage.clear()
            listOfThumbnails.clear()

            // Empty lists are skipped, so a map with keys but no paths yields no rows.
            for(m in listOfHashMap?.keys!!){
                val map = listOfHashMap
                if (map != null) {
                    val listOfImages = map[m]!!
                    if(listOfImages.size>0)
                    pathOfImage.add(listOfImages)
                }
            }
            // Sorts by list size, largest first: sizes 3, 10, 5 become 10, 5, 3. The resulting
            // index is the position later sent to AlbumActivity.
            pathOfImage.sortWith(Comparator { o1, o2 -> o2.size.compareTo(o1.size) })



            val iterator = pathOfImage.iterator()
            while (iterator.hasNext()) {
                var images = ArrayList<String>()
                if (iterator.hasNext()) {
                    images = iterator.next()
                }


                try {
                    // Removal matches the whole path string; remove ignores a path that is not in
                    // this list.
                    for(k in listOfDeletedImages) {
                        images.remove(k)

                    }

                    // A list left empty after deletions adds nothing to listOfThumbnails or
                    // listOfFolders, though it remains in pathOfImage.
                    if (images.size > 0) {
                        val ImagePath = images[0]
                        listOfThumbnails.add(ImagePath)
                        val temp = ImagePath.split("/").toTypedArray()

                        // Takes the text after the last slash: for "/sdcard/DCIM/a.jpg" (length
                        // 18) the last piece "a.jpg" has length 5, so index is 13 and substring
                        // gives "a.jpg".
                        val index = ImagePath.length - temp[temp.size - 1].length

                        listOfFolders.add(ImagePath.substring(index))
                    }


                } catch (e: Exception) {

                }
            }
            val listPhotos = findViewById<RecyclerView>(R.id.list)
            listPhotos.layoutManager = LinearLayoutManager(this)
            // A new adapter is built on every resume instead of notifying the old one, so rows
            // reflect the freshly rebuilt lists.
            listPhotos.adapter = CategoriesAdapter(this, listOfThumbnails)
        } catch (e: Exception) {

        }
    }



    /**
     * Rows are counted from mValues (the thumbnails), while each row's content is read from
     * pathOfImage at the same index.
     */
    inner class CategoriesAdapter(
        private val context: Context,
        private val mValues: List<String>?
    ) : RecyclerView.Adapter<CategoryViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CategoryViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.category, parent,
                false
            )
            return CategoryViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: CategoryViewHolder,
            position: Int
        ) {
            // Shows the count and then "Images" on a second line, for example "12\nImages".
            holder.title.text =
                pathOfImage[position].size.toString() + "\n" + "Images"
            // Wraps this row's list directly, so the strip shows every path still in it.
            holder.recycler.setAdapter(ItemsAdapter(pathOfImage[position]))
            // The inner strip and the whole row both open AlbumActivity with the row index as
            // "position"; a row whose list is empty does nothing, and exceptions while starting
            // the activity are dropped.
            holder.recycler.setOnClickListener(View.OnClickListener {
                try {
                    val intent =
                        Intent(this@PhotosActivity, AlbumActivity::class.java)
                    if (pathOfImage[position].size != 0) {
                        intent.putExtra("position", position)
                        startActivity(intent)

                    }
                } catch (e: Exception) {

                }
            })
            holder.root.setOnClickListener(View.OnClickListener {
                try {
                    val intent =
                        Intent(this@PhotosActivity, AlbumActivity::class.java)
                    if (pathOfImage[position].size != 0) {
                        intent.putExtra("position", position)
                        startActivity(intent)

                    }
                } catch (e: Exception) {

                }
            })
        }

        override fun getItemCount(): Int {
            return try {
                // A null list is reported as zero rows by catching the NullPointerException thrown
                // by !!.
                mValues!!.size
            } catch (e: NullPointerException) {
                0
            }
        }
    }

    class CategoryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val title: TextView
        val recycler: RecyclerView
        var root: LinearLayout

        init {
            title = itemView.findViewById(R.id.title)
            recycler =
                itemView.findViewById(R.id.list)
            root = itemView.findViewById(R.id.root)
            // Set once when the holder is created, so each row's thumbnail strip scrolls
            // horizontally.
            recycler.setLayoutManager(
                LinearLayoutManager(
                    itemView.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            )
        }
    }

    private class ItemsAdapter(var images: ArrayList<String>?) :
        RecyclerView.Adapter<ItemViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item, parent,
                false
            )
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ItemViewHolder,
            position: Int
        ) {
            // fitCenter scales each image to fit inside the view while keeping its aspect ratio.
            Glide.with(holder.itemView.context)
                .load(images!![position])
                .fitCenter()
                .into(holder.image)
        }

        override fun getItemCount(): Int {
            return try {
                images!!.size
            } catch (e: NullPointerException) {
                0
            }
        }
    }

    private class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val image: ImageView

        init {
            image = itemView.findViewById(R.id.image)
        }
    }

    /**
     * Kept in the companion, so these lists are shared by all instances and survive after the
     * activity is destroyed.
     */
    companion object {
        var listOfFolders = ArrayList<String>()
        var pathOfImage = ArrayList<ArrayList<String>>()
    }

    override fun onBackPressed() {
        // Increments a shared counter of user actions before the normal back handling.
        Utillities.userAction++
        super.onBackPressed()
    }

    private fun initNativeBannerAd() {

                // The placement ID is read from a string resource.
                val nativeBannerAd = NativeBannerAd(
                    this,
                    this@PhotosActivity.resources.getString(R.string.native_banner_ad)
                )
                // Kept in a field so onAdLoaded renders this same instance.
                mNativeBannerAd = nativeBannerAd

                val loadAdConfig = nativeBannerAd.buildLoadAdConfig().withAdListener(object : NativeAdListener {
                    override fun onMediaDownloaded(ad: Ad) {
                        // Native ad finished downloading all assets
                    }

                    // On failure nothing is added, and the container stays as the layout defines
                    // it.
                    override fun onError(ad: Ad, adError: AdError) {
                        // Native ad failed to load
                    }

                    override fun onAdLoaded(ad: Ad) {
                        // Inflate Native Banner Ad into Container
                        val adView =
                            NativeBannerAdView.render(
                                this@PhotosActivity,
                                mNativeBannerAd,
                                NativeBannerAdView.Type.HEIGHT_120
                            )
                        val nativeBannerAdContainer =
                            this@PhotosActivity.findViewById<LinearLayout>(R.id.native_banner_ad_container)
                        // Clearing first keeps the container to a single ad view even if it
                        // already has children.
                        nativeBannerAdContainer.removeAllViews()
                        nativeBannerAdContainer.addView(adView)
                    }

                    override fun onAdClicked(ad: Ad) {
                        // Ad clicked callback
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        // Ad impression logged callback
                    }
                }).build()

                // The request runs asynchronously; the listener above is called when it completes
                // or fails.
                nativeBannerAd.loadAd(loadAdConfig)


    }

}
