/*
 * Public static, non-final strings holding an app id, app key and channel name.
 */
package com.renvefen.h5.stoneage.sqysr.ay.utils;

public class Constants {

    public static String SUPER_APP_ID = "YOUR_SUPER_APP_ID";
    public static String SUPER_APP_KEY = "YOUR_SUPER_APP_KEY";
    public static String SQ_CHANNEL_NAME = "xmwiossqfk";
}
