/*
 * Looks up Android resource ids by name at runtime instead of through generated R fields. The
 * nested classes mirror resource types, and each field is filled when its nested class is first
 * loaded, by calling getResourseIdByName. conR must therefore be set before any nested field is
 * touched, or the lookup throws a NullPointerException. The package name is read once and cached
 * for all later lookups.
 */
package com.renvefen.h5.stoneage.sqysr.ay.utils;

import android.content.Context;

public class SQRes {

    /**
     * Empty until the first lookup, which fills it from conR and keeps it from then on.
     */
    private static String packagename = "";

    /**
     * Supplies both the package name and the Resources used for every lookup, so it must be
     * assigned first.
     */
    public static Context conR;

    public static final class layout {
        public static int activity_splash = getResourseIdByName("layout",
                "activity_splash");

        public static int activity_load = getResourseIdByName("layout",
                "activity_load");

        public static int sq_privacy_layout = getResourseIdByName("layout",
                "sq_privacy_layout");
    }

    public static final class drawable {

    }

    public static final class string {

        public static int channel_name = getResourseIdByName("string", "channel_name");

        public static int game_version = getResourseIdByName("string", "game_version");
    }

    public static final class mipmap {

    }

    public static final class id {

        public static int imgSplash = getResourseIdByName("id", "imgSplash");

        public static int imageView2 = getResourseIdByName("id", "imageView2");

        public static int loadText2 = getResourseIdByName("id", "loadText2");

        public static int privacy_title_tv = getResourseIdByName("id", "privacy_title_tv");
        public static int privacy_content_tv = getResourseIdByName("id", "privacy_content_tv");
        public static int privacy_no_tv = getResourseIdByName("id", "privacy_no_tv");
        public static int privacy_yes_tv = getResourseIdByName("id", "privacy_yes_tv");
    }

    public static final class style {
        public static int Privacy_Dialog = getResourseIdByName("style", "Privacy_Dialog");
    }


    public static final class color {

    }

    /**
     * getIdentifier returns 0 when no match exists, so a missing resource gives 0 rather than an
     * exception; for example ("id", "imgSplash") resolves the id named imgSplash in the cached
     * package.
     */
    public static int getResourseIdByName(String className, String name) {

        // Only the first call reads the package name, so later changes to conR do not change it.
        if (packagename.equalsIgnoreCase("")) {
            packagename = conR.getPackageName();
        }

        return conR.getResources().getIdentifier(name, className, packagename);

    }
}
