package com.renvefen.h5.stoneage.sqysr.ay.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class MetaUtils {

    private static MetaUtils instance;

    private Context context;

    public static synchronized MetaUtils getInstance() {
        if (instance == null) {
            instance = new MetaUtils();
        }
        return instance;
    }

    public void initContext(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 when the name is missing or is not an integer.
     */
    public int getMetaInt(String name) {
        Bundle metaData = getMetaData();
        return metaData == null ? 0 : metaData.getInt(name);
    }

    /**
     * Returns null when the name is missing or is not a string.
     */
    public String getMetaString(String name) {
        Bundle metaData = getMetaData();
        return metaData == null ? null : metaData.getString(name);
    }

    private Bundle getMetaData() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
