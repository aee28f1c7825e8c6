/*
 * At startup, after the base application's own setup, this registers the instance with SQRes and
 * copies three manifest metadata values into Constants as strings for later screens to read.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import com.elteza.sdk.MYXApplication;
import com.renvefen.h5.stoneage.sqysr.ay.utils.Constants;
import com.renvefen.h5.stoneage.sqysr.ay.utils.MetaUtils;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQRes;

public class MyApplication extends MYXApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SQRes.conR = this;
        MetaUtils.getInstance().initContext(getApplicationContext());
        // Appending an empty string turns the looked-up value into a String before it is stored.
        Constants.SUPER_APP_ID = MetaUtils.getInstance().getMetaInt("SUPER_APP_ID") + "";
        Constants.SUPER_APP_KEY = MetaUtils.getInstance().getMetaString("SUPER_APP_KEY") + "";
        Constants.SQ_CHANNEL_NAME = MetaUtils.getInstance().getMetaString("SQ_CHANNEL_NAME") + "";
    }
}
