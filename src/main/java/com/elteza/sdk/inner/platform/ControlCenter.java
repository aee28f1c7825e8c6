/*
 * Holds the process-wide SDK state in one singleton: the BaseInfo, the app context that
 * MYXApplication stores, the game's listener and the init flag. The forwarding methods do nothing
 * while no listener is set. runOnMainThread lets worker threads hand UI work to the main looper.
 */
package com.elteza.sdk.inner.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elteza.sdk.MYXChannelListener;
import com.elteza.sdk.inner.base.BaseInfo;

/**
 * Holds the SDK's state and hands results to the game's listener.
 */
public class ControlCenter {

    private static ControlCenter instance;

    /**
     * Result of the last init request, for diagnosis.
     */
    public static String activeLv = "";

    /**
     * A single BaseInfo for the whole process; every caller mutates this same object.
     */
    public BaseInfo baseInfo = new BaseInfo();
    public Context mContext;
    public MYXChannelListener listener;
    /**
     * Stays false until setInitOK is called, and wdLogin refuses to run until then.
     */
    private boolean initOK = false;

    public static synchronized ControlCenter getInstance() {
        if (instance == null) {
            instance = new ControlCenter();
        }
        return instance;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setInitOK() {
        initOK = true;
    }

    public boolean isInitOK() {
        return initOK;
    }

    public void onInit() {
        if (listener != null) {
            listener.onInit();
        }
    }

    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onPayResult(String orderId) {
        if (listener != null) {
            listener.onPayResult(orderId);
        }
    }

    /**
     * Posts even when called on the main thread, so the runnable always runs later rather than
     * inline.
     */
    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
