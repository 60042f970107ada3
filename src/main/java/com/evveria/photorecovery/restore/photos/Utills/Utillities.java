/*
 * Holds shared static state for scan mode and ad pacing, plus helpers that list writable storage
 * mounts and test whether a file decodes as an image.
 */
package com.evveria.photorecovery.restore.photos.Utills;

import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;

public class Utillities {
    /**
     * Scan mode read by FilesScanner, where 1 means quick mode.
     */
    public static  int deepQuick;
    /**
     * Counts user actions across screens; BackActivity shows an interstitial once the count
     * exceeds 2 and then resets it.
     */
    public static int userAction = 0;

    public interface FragTags{
        String DuplicateFilesFragment="DuplicateFilesFragment";
    }
    public static HashSet<String> getStoragesMount(){
        HashSet<String> mountsSet = new HashSet<>();

        StringBuilder cmdout = new StringBuilder();
        try {
            ProcessBuilder pb = new ProcessBuilder().command("mount").redirectErrorStream(true);
            Process p1 = pb.start();
            InputStream in1 = p1.getInputStream();
            int read;
            byte[] buffer = new byte[1024];
            while ((read = in1.read(buffer)) != -1) {
                String chunk = new String(buffer, 0, read);
                cmdout.append(chunk);
            }
            in1.close();
            // Waited for only once its output is read, so a full pipe cannot stall it.
            p1.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Collect writable vold-mounted storages from the mount table
        String[] storages = cmdout.toString().split("\n");
        for(String storage:storages){
            // Example: the line "/dev/block/vold/179:1 /storage/sdcard1 vfat rw" matches, and only
            // /storage/sdcard1 is kept because the device token contains vold.
            if(!storage.toLowerCase(Locale.US).contains("asec") && storage.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")){
                String[] storage2 = storage.split(" ");
                for (String aStorage2 : storage2) {
                    if (aStorage2.startsWith("/") && !aStorage2.toLowerCase(Locale.US).contains("vold"))
                        mountsSet.add(aStorage2);
                }
            }
        }
        // Added every time, so the set holds the primary external storage even when the mount
        // command fails.
        mountsSet.add(Environment.getExternalStorageDirectory().getAbsolutePath());

        return  mountsSet;
    }
    public static boolean isImage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);
        // Only bounds are decoded, so no pixels are allocated; a failed decode leaves width and
        // height at -1.
        return options.outWidth != -1 && options.outHeight != -1;
    }
}
