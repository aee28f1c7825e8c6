/*
 * Wraps one private SharedPreferences file, chosen by name, for reading and writing strings.
 */
package com.elteza.sdk.inner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file of strings.
 */
public class SPUtil {

    private final SharedPreferences preferences;

    public SPUtil(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes before returning, blocking the caller; its boolean result is dropped.
        preferences.edit().putString(key, value).commit();
    }
}
