package com.elteza.sdk.inner.ui;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size that the SDK's dialogs take their width from.
 */
public class uiState {

    public static int screenWidth;
    public static int screenHeight;

    public static void adapterScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
