package com.elteza.sdk.inner.utils;

public class Constants {

    /**
     * Whether events also go to ByteDance AppLog.
     */
    public static boolean OPEN_TT_APPLOG = true;

    /**
     * The SDK server's address; every request of the SDK goes here.
     */
    public static String SDK_URL = "https://init.gamesdk.example/index.php";
}
