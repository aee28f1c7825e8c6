package com.elteza.sdk;

import android.app.Application;

import com.elteza.sdk.inner.platform.ControlCenter;

/**
 * The SDK's Application base: gives the SDK the application context before any activity starts.
 */
public class MYXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ControlCenter.getInstance().mContext = this;
    }
}
