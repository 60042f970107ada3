/*
 * Walks every storage volume found by Utillities.getStoragesMount on a background thread and
 * collects image files by directory, while a dialog the user cannot cancel is shown. Directories
 * are visited depth-first through a stack. Each directory holding at least one image is stored in
 * the static folderImage map under its path, and progress is published. Utillities.deepQuick picks
 * the mode: when it is 1, only images whose path contains a hidden component are kept. When the
 * walk ends, the dialog is dismissed and PhotosActivity is opened with the image count.
 */
package com.evveria.photorecovery.restore.photos.Utills;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;

import com.evveria.photorecovery.restore.photos.R;
import com.evveria.photorecovery.restore.photos.activities.PhotosActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

public class FilesScanner extends AsyncTask<Void, HashMap<String,ArrayList<String>>,Void> {

    /**
     * Number of images accepted across the whole walk; it is passed on as the "size" extra.
     */
    int count = 0;
    /**
     * Sum of the accepted images' sizes in bytes.
     */
    long total_size = 0;
    /**
     * Static, so entries persist across task instances; a later scan replaces only the directory
     * keys it finds again.
     */
    public static HashMap<String,ArrayList<String>> folderImage=new HashMap<String,ArrayList<String>>();
    private ArrayList<String> thumbnail_list = new ArrayList<String>();

    private Activity activity;
    private Dialog customDialog=null;

    public FilesScanner(Activity activity){
        this.activity = activity;
        this.count = 0;
    }
    @Override
    protected void onPreExecute() {
        customDialog = new Dialog(activity);
        customDialog.setContentView(R.layout.scanning_images_dialog);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
        super.onPreExecute();
    }
    @Override
    protected Void doInBackground(Void... voids) {
        // Seeded with the entries directly inside each mount; plain files among them are later
        // skipped by the isFile check.
        Stack<String> dirs = new Stack<String>();
        HashSet<String> mountedDevices = Utillities.getStoragesMount();
        if(mountedDevices != null && mountedDevices.size() > 0){
            for(String storagePath:mountedDevices){
                File f1=new File(storagePath);
                File[] files=f1.listFiles();
                if(files != null && files.length >= 1) {
                    for (File file : files) {
                        dirs.push(file.getAbsolutePath());
                    }
                }
            }
        }
        while(!dirs.isEmpty()) {
            String dir = dirs.pop();
            File f = new File(dir);
            if(!f.isFile()){
                File[] listFiles=f.listFiles();
                if (listFiles != null && listFiles.length >= 1) {
                    ArrayList<String> thumbnails=new ArrayList<String>();
                    for (File file : listFiles) {
                        if(file.isDirectory()){
                            dirs.push(file.getAbsolutePath());
                        }
                        else {
                            try {
                                // In quick mode only hidden paths are collected
                                if(Utillities.deepQuick == 1){
                                    // Example: /storage/emulated/0/.thumbs/a.jpg contains "/." and
                                    // passes, while /storage/emulated/0/DCIM/a.jpg does not.
                                    if(file.getAbsolutePath().contains("/.")){
                                        if(Utillities.isImage(file.getAbsolutePath())){
                                            thumbnail_list.add(file.getAbsolutePath());
                                            thumbnails.add(file.getAbsolutePath());
                                            total_size = total_size
                                                    + file.length();
                                            count++;
                                        }
                                    }
                                }else
                                if(Utillities.isImage(file.getAbsolutePath())){
                                    thumbnail_list.add(file.getAbsolutePath());
                                    thumbnails.add(file.getAbsolutePath());
                                    total_size = total_size
                                            + file.length();
                                    count++;
                                }
                            } catch (Throwable e) {
                                // A failure on one file is logged, and the loop moves on to that
                                // file's next sibling.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Directories with no accepted image get no map entry, so every stored list is
                    // non-empty.
                    if (thumbnails.size() > 0) {
                        folderImage.put(dir,thumbnails);
                        publishProgress(folderImage);
                    }
                }

            }
        }

        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // If the activity is finishing, the dialog is not dismissed and PhotosActivity is not
        // started.
        if (!activity.isFinishing()) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
            // Sorts in reverse natural string order, so /a/2.jpg comes before /a/1.jpg.
            Collections.sort(thumbnail_list, Collections.reverseOrder());
            Intent photos = new Intent(activity, PhotosActivity.class);
            photos.putExtra("size", count);
            photos.putExtra("caller", 0);
            activity.startActivity(photos);
        }
    }
}
