package com.elteza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebSettings;

import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.base.PayParam;
import com.elteza.sdk.inner.net.HttpUtils;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.platform.ControlUI;
import com.elteza.sdk.inner.platform.MyxBindingListener;
import com.elteza.sdk.inner.platform.MyxExitListener;
import com.elteza.sdk.inner.ui.Activity.PayActivity;
import com.elteza.sdk.inner.ui.loading.LoadingInitDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point for the game.
 */
public class MYXChannelSDK {

    private static MYXChannelSDK instance;

    public static synchronized MYXChannelSDK getInstance() {
        if (instance == null) {
            instance = new MYXChannelSDK();
        }
        return instance;
    }

    public void wdSetListener(MYXChannelListener listener) {
        ControlCenter.getInstance().listener = listener;
    }

    /**
     * Shows the init dialog; init runs once it is on screen and reports through the listener.
     */
    public void wdInital(Activity activity, String appId, String appKey) {
        ControlUI.getInstance().mActivity = activity;
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        baseInfo.UserAgent = WebSettings.getDefaultUserAgent(activity);
        ControlUI.getInstance().showSDKUI(new LoadingInitDialog(baseInfo, activity, appId, appKey));
    }

    /**
     * The exit prompt: confirm calls onExitFinish, cancel onExitCancel.
     */
    public void wdExitSDK(final MyxExitListener listener) {
        new AlertDialog.Builder(ControlUI.getInstance().mActivity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExitFinish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExitCancel();
                    }
                })
                .show();
    }

    /**
     * Sends an event to the SDK server off the UI thread.
     */
    public void wdEventToEs(final String eventName, final String eventJson) {
        final BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("event", eventName);
                    data.put("event_data", eventJson);
                    data.put("udid", baseInfo.UUID);
                    data.put("channel", baseInfo.gChannnel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpUtils.post("sdk.game.event", data);
            }
        }).start();
    }

    // ---- account (login, real-name, logout, binding, role, share) ----

    public void wdLogin() {
    }

    public void wdLogout(boolean showLogin) {
    }

    public void wdShowBindingPhone(MyxBindingListener listener) {
    }

    public void wdEnterGame(String zoneId, String zoneName, String roleId, String roleName,
                            String roleLevel, String vipLevel, String ext) {
    }

    public void wdShareImage(int type, String url) {
    }

    // ---- pay ----

    /**
     * Keeps the order in BaseInfo.payParam and opens the pay screen; the result comes through
     * onPayResult (paid) or onResult(-3, message).
     */
    public void wdPay(String price, String serverName, String serverID, String roleName,
                      String roleID, String roleLevel, String goodsName, int goodsId,
                      String cpOrder, String notifyUrl) {
        ControlCenter.getInstance().getBaseInfo().payParam = new PayParam(price, serverName, serverID,
                roleName, roleID, roleLevel, goodsName, goodsId, cpOrder, notifyUrl);
        Activity activity = ControlUI.getInstance().mActivity;
        activity.startActivity(new Intent(activity, PayActivity.class));
    }

    // ---- lifecycle ----

    public void onActivityCreate(Activity activity) {
        ControlUI.getInstance().mActivity = activity;
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }

    public void onActivityRestart(Activity activity) {
    }

    public void onActivityDestroy() {
    }

    public void onActivityNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
