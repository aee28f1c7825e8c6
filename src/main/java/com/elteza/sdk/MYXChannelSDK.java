/*
 * Acts as the game's facade over the SDK, as a lazily created singleton. Its methods put the
 * game's listener and activity into the ControlCenter and ControlUI singletons, then either show
 * an SDK dialog or screen on that activity, or post to the SDK server through HttpUtils on a new
 * thread. The network calls read the account, session, device id and channel from the shared
 * BaseInfo, and wdLogin stores the session that wdEnterGame and the pay requests later send. The
 * listener should be set first, because login, logout and role entry call it without a null check.
 */
package com.elteza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;

import androidx.core.content.FileProvider;

import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.base.LoginResult;
import com.elteza.sdk.inner.base.PayParam;
import com.elteza.sdk.inner.net.HttpResultData;
import com.elteza.sdk.inner.net.HttpUtils;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.platform.ControlUI;
import com.elteza.sdk.inner.platform.MyxBindingListener;
import com.elteza.sdk.inner.platform.MyxExitListener;
import com.elteza.sdk.inner.ui.Activity.PayActivity;
import com.elteza.sdk.inner.ui.dialog.BindPhoneDialog;
import com.elteza.sdk.inner.ui.dialog.RealNameDialog;
import com.elteza.sdk.inner.ui.loading.LoadingInitDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point for the game.
 */
public class MYXChannelSDK {

    /**
     * The one instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static MYXChannelSDK instance;

    /**
     * Synchronized so that two threads making the first call at once still get the same instance.
     */
    public static synchronized MYXChannelSDK getInstance() {
        if (instance == null) {
            instance = new MYXChannelSDK();
        }
        return instance;
    }

    /**
     * ControlCenter's onResult, onInit and onPayResult skip a null listener, but the successful
     * login, logout and role entry paths here call it directly.
     */
    public void wdSetListener(MYXChannelListener listener) {
        ControlCenter.getInstance().listener = listener;
    }

    /**
     * Shows the init dialog; init runs once it is on screen and reports through the listener.
     */
    public void wdInital(Activity activity, String appId, String appKey) {
        // The activity is kept as the host for every later dialog, share and pay screen, until
        // onActivityCreate replaces it.
        ControlUI.getInstance().mActivity = activity;
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        // The WebView default user agent needs a context, so it is read here on the caller's
        // thread and stored in the shared BaseInfo.
        baseInfo.UserAgent = WebSettings.getDefaultUserAgent(activity);
        // showSDKUI dismisses any other SDK dialog that is on screen before showing this one.
        ControlUI.getInstance().showSDKUI(new LoadingInitDialog(baseInfo, activity, appId, appKey));
    }

    /**
     * The exit prompt: confirm calls onExitFinish, cancel onExitCancel.
     */
    public void wdExitSDK(final MyxExitListener listener) {
        // Built on the stored activity, so wdInital or onActivityCreate must have run first.
        // Because it is not cancelable, the back key cannot close it without a choice.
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
        // Only the BaseInfo reference is taken here; its fields are read later on the worker
        // thread, so the request carries the values they hold at that moment.
        final BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("event", eventName);
                    // The game's event JSON is sent as one string value, not as a nested object.
                    data.put("event_data", eventJson);
                    data.put("udid", baseInfo.UUID);
                    data.put("channel", baseInfo.gChannel);
                } catch (JSONException e) {
                    // A put failure is only printed, and the post still goes out with whatever
                    // fields were added before it.
                    e.printStackTrace();
                }
                // The reply is dropped, and the game gets no callback whether the request succeeds
                // or fails.
                HttpUtils.post("sdk.game.event", data);
            }
        }).start();
    }

    /**
     * Logs the saved account in through the SDK server off the UI thread and hands the result to
     * the listener; an account with no verified age is then shown the real-name form.
     */
    public void wdLogin() {
        final ControlCenter center = ControlCenter.getInstance();
        // Without init the call reports -1 and returns without making any request; nothing reaches
        // the game if no listener is set.
        if (!center.isInitOK()) {
            center.onResult(-1, "SDK未初始化");
            return;
        }
        final BaseInfo baseInfo = center.getBaseInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    // With no saved account, both the user name and the password are sent as empty
                    // strings.
                    data.put("username", baseInfo.login == null ? "" : baseInfo.login.getU());
                    data.put("password", baseInfo.login == null ? "" : baseInfo.login.getP());
                    data.put("udid", baseInfo.UUID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpResultData result = HttpUtils.post("sdk.user.login", data);
                // A null result, from a network or parse failure, gives the network error text;
                // any state code other than 1 gives -2 with the server's msg appended.
                if (result == null || result.state.getIntValue("code") != 1) {
                    center.onResult(-2, "登录失败：" + (result == null ? "网络异常" : result.state.getString("msg")));
                    return;
                }
                // The session is stored before the callback, so the game and later role and pay
                // requests all see it.
                baseInfo.gSessionId = result.data.getString("session");
                String age = result.data.getString("age");
                // This callback runs on the worker thread, not the UI thread.
                center.listener.onLoginResult(new LoginResult(result.data.getString("uid"),
                        result.data.getString("username"), baseInfo.gSessionId, age));
                // A missing age (getString gives null) or an empty age opens the real-name form,
                // while an age such as "18" does not; the form is posted to the main thread
                // because showSDKUI must run there.
                if (TextUtils.isEmpty(age)) {
                    center.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ControlUI.getInstance().showSDKUI(new RealNameDialog(ControlUI.getInstance().mActivity));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Ends the session and tells the listener.
     *
     * @param showLogin unused: this SDK has no login screen of its own
     */
    public void wdLogout(boolean showLogin) {
        // PayService sends an empty sessionid once this is null, and the org.json put in
        // wdEnterGame drops the session key altogether.
        ControlCenter.getInstance().getBaseInfo().gSessionId = null;
        ControlCenter.getInstance().listener.onLogout();
    }

    /**
     * Shows the phone binding form; its result comes to the listener on the UI thread.
     */
    public void wdShowBindingPhone(MyxBindingListener listener) {
        ControlUI.getInstance().showSDKUI(new BindPhoneDialog(ControlUI.getInstance().mActivity, listener));
    }

    /**
     * Sends the role to the SDK server off the UI thread, then calls onEnterGameResult.
     */
    public void wdEnterGame(final String zoneId, final String zoneName, final String roleId, final String roleName,
                            final String roleLevel, final String vipLevel, final String ext) {
        // As with events, BaseInfo fields such as the session are read when the worker thread
        // runs.
        final BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("username", baseInfo.login == null ? "" : baseInfo.login.getU());
                    data.put("session", baseInfo.gSessionId);
                    data.put("zoneId", zoneId);
                    data.put("zoneName", zoneName);
                    data.put("roleId", roleId);
                    data.put("roleName", roleName);
                    data.put("roleLevel", roleLevel);
                    data.put("vipLevel", vipLevel);
                    data.put("ext", ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply is not checked: onEnterGameResult follows on the worker thread even
                // when the post returned null.
                HttpUtils.post("sdk.game.enterrole", data);
                ControlCenter.getInstance().listener.onEnterGameResult();
            }
        }).start();
    }

    /**
     * Shares to QQ (55) or WeChat (56): a url as text, base64 image data as an image. A missing
     * app is told with onResult(-2).
     */
    public void wdShareImage(int type, String url) {
        // Any type other than 55 or 56 returns silently, with no callback.
        String pkg = type == 55 ? "com.tencent.mobileqq" : type == 56 ? "com.tencent.mm" : null;
        if (pkg == null) {
            return;
        }
        Activity activity = ControlUI.getInstance().mActivity;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // caught before any intent is started.
            activity.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ControlCenter.getInstance().onResult(-2, (type == 55 ? "QQ" : "微信") + "未安装");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg);
        // Any string starting with "http", including https links, is shared as plain text.
        if (url.startsWith("http")) {
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        } else {
            try {
                // The page may send a data URL; only the part after the comma is the image.
                File file = new File(activity.getCacheDir(), "share/share.png");
                // The same file name is reused, so each image share overwrites the previous one.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // For "data:image/png;base64,AAAA" indexOf gives the comma's position and only
                // "AAAA" is decoded; plain base64 has no comma, so indexOf gives -1 and
                // substring(0) decodes the whole string. Bad base64 throws and is reported as -2.
                out.write(Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT));
                out.close();
                // The authority is the app's package name plus ".fileprovider", so the app must
                // declare a matching FileProvider that covers cache/share. The read grant lets the
                // target app open the content URI.
                intent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                                activity.getPackageName() + ".fileprovider", file));
            } catch (Exception e) {
                ControlCenter.getInstance().onResult(-2, "分享图片失败");
                return;
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Keeps the order in BaseInfo.payParam and opens the pay screen; the result comes through
     * onPayResult (paid) or onResult(-3, message).
     */
    public void wdPay(String price, String serverName, String serverID, String roleName,
                      String roleID, String roleLevel, String goodsName, int goodsId,
                      String cpOrder, String notifyUrl) {
        // Replaces any earlier order. The order id stays null until a pay task stores the one the
        // server issues.
        ControlCenter.getInstance().getBaseInfo().payParam = new PayParam(price, serverName, serverID,
                roleName, roleID, roleLevel, goodsName, goodsId, cpOrder, notifyUrl);
        Activity activity = ControlUI.getInstance().mActivity;
        // PayActivity reads the order back from BaseInfo rather than from intent extras.
        activity.startActivity(new Intent(activity, PayActivity.class));
    }

    /**
     * Keeps the host activity current, for example after the game's activity is recreated.
     */
    public void onActivityCreate(Activity activity) {
        ControlUI.getInstance().mActivity = activity;
    }

    /**
     * This and the remaining lifecycle hooks do nothing, so calling them has no effect.
     */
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
