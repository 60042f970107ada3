/*
 * Keeps one app-wide instance that stores the privacy-acceptance flag under the key "accepted" in
 * the package's private "_preferences" store. initInstance must run before getInstance, which
 * returns null until then.
 */
package com.evveria.photorecovery.restore.photos.Utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

public class AppConfig {
    private static AppConfig ourInstance;

    public Typeface tfAppDefault;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private Context mContext;


    /**
     * With a null context it returns early, leaving the preferences, editor and typeface unset.
     */
    private AppConfig(Context context) {
        if (context == null) {
            return;
        }
        mContext = context;

        sharedPref = mContext.getSharedPreferences(mContext.getApplicationInfo().packageName + "_preferences", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        tfAppDefault = Typeface.DEFAULT;
    }

    /**
     * Only the first call builds the instance; later calls ignore the context they pass.
     */
    public static void initInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new AppConfig(context);
        }
    }

    public static AppConfig getInstance() {
        return ourInstance;
    }

    public void setPrivacyAccept(boolean flag) {
        editor.putBoolean("accepted", flag);
        editor.commit();
        editor.apply();
    }

    public boolean getPrivacyAccepted() {
        return sharedPref.getBoolean("accepted", false);
    }
}
