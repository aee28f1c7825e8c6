package com.elteza.sdk.inner.platform;

import android.app.Activity;
import android.app.Dialog;

import com.elteza.sdk.inner.ui.loading.LoadingBase;

/**
 * Shows the SDK's dialogs over the game's activity, one at a time.
 */
public class ControlUI {

    private static ControlUI instance;

    public Activity mActivity;
    private Dialog currentDialog;

    public static synchronized ControlUI getInstance() {
        if (instance == null) {
            instance = new ControlUI();
        }
        return instance;
    }

    /**
     * Replaces the dialog on screen with this one. Call on the UI thread.
     */
    public void showSDKUI(Dialog dialog) {
        if (currentDialog != null && currentDialog != dialog) {
            currentDialog.dismiss();
        }
        currentDialog = dialog;
        dialog.show();
    }

    /**
     * Dismisses the dialog on screen; may be called from any thread.
     */
    public void closeSDKUI() {
        final Dialog dialog = currentDialog;
        currentDialog = null;
        if (dialog != null) {
            ControlCenter.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The VIP notice shown after a paid order whose reply set drShow.
     */
    public void doLoadingVip() {
        ControlCenter.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showSDKUI(new LoadingBase(mActivity, "VIP特权", "恭喜您成为VIP会员，专属客服将为您服务"));
            }
        });
    }
}
