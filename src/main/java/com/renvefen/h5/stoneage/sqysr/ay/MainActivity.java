/*
 * Hosts an HTML5 game in an X5 WebView and connects the page to a channel SDK for login, payment,
 * sharing, phone binding, role reporting and exit. onCreate sets up the X5 engine and registers
 * the SDK callbacks, then builds the WebView and loads a game URL chosen by the channel name. The
 * page calls native code through the bridge object named "android". Native code answers by
 * evaluating javaCallBack with a JSON object whose "func" key names the event. Two pieces of
 * shared state steer the flow: init, which the page's first regsuccess sets, and the stored
 * consent flag with needAgreementLogin, which make login wait for the privacy dialog.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.elteza.sdk.MYXChannelListener;
import com.elteza.sdk.MYXChannelSDK;
import com.elteza.sdk.inner.base.LoginResult;
import com.elteza.sdk.inner.platform.MyxBindingListener;
import com.elteza.sdk.inner.platform.MyxExitListener;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.renvefen.h5.stoneage.sqysr.ay.utils.Constants;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQRes;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQSpStore;
import com.renvefen.h5.stoneage.sqysr.ay.utils.X5WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    Context mContext;
    private String TAG = "sq_new";
    /**
     * Becomes true in initXmw on the page's first regsuccess and is never reset. Once it is true,
     * regsuccess only resends initSuccess, and the back key goes through the SDK exit flow instead
     * of a delayed finish.
     */
    private boolean init=false;
    /**
     * Set true by the bridge's login() when consent is missing, and cleared by onLogout. The
     * privacy dialog's agree button starts the SDK login only while this flag is true.
     */
    private boolean needAgreementLogin = false;//登录时是否需要同意隐私，隐私未同意，登录时弹隐私
    /**
     * Holds the dialog most recently built by privacyLoginDialog. login() checks it so that a
     * repeated login request does not open a second dialog over one that is already showing.
     */
    private PrivacyDialog privacyDialog;
    private SQSpStore sqSpStore;
    /**
     * Loading overlay added in onCreate. regsuccess hides it together with topView.
     */
    private View btnView;
    /**
     * Second loading overlay, laid over the WebView in gameStart so that the page stays covered
     * until it calls regsuccess.
     */
    private View topView;

    /**
     * Created in gameStart and set to null in onDestroy, which is why the lifecycle and cleanup
     * methods check it for null. Every message to the page goes through its loadUrl with a
     * javascript: URL.
     */
    X5WebView mWebView;
    private String channelName;
    /**
     * Static reference to the current activity, assigned in onCreate before gameStart uses it to
     * inflate topView.
     */
    private static Activity thisObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The X5 settings must be in place before gameStart builds the
        // X5WebView, and initSDK registers the SDK listener before the activity-created event and
        // before the page starts loading.
        super.onCreate(savedInstanceState);
        initX5WebView();
        //设置黑色背景
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // Shows the loading layout at once, before the WebView exists, as a full-screen view added
        // over the current content.
        btnView = LayoutInflater.from(this).inflate(SQRes.layout.activity_load, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(btnView, params);

        mContext = this;
        thisObj = this;
        // Persistent store for the privacy-consent flag. login() reads it; the agree button and
        // onLogout write it.
        sqSpStore = new SQSpStore(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initSDK();
        MYXChannelSDK.getInstance().onActivityCreate(this);
        gameStart();
    }

    /**
     * Lets the framework handle the permission result first, then hands the same arrays on to the
     * SDK.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MYXChannelSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Configures the X5 engine through static QbSdk calls, which must happen before any X5WebView
     * is built in gameStart. initX5Environment works asynchronously, and its callback only logs
     * whether the view initialized; nothing waits for it.
     */
    private void initX5WebView(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        //非wifi环境是否可以下载，false：不可以。
        QbSdk.setDownloadWithoutWifi(true);

        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean b) {
                Log.d(TAG, " onViewInitFinished is " + b);
            }
        });
    }

    /**
     * Builds the WebView and exposes the bridge to it, makes it the whole content of the activity,
     * covers it with a loading overlay and loads the game URL derived from the channel name.
     */
    private void gameStart(){
        Log.d("app", "gameStart");
        //加载x5内核
         mWebView = new X5WebView(mContext, null);
        // The result of this check is only logged; the page loads either way.
        if(mWebView.getX5WebViewExtension() != null) {
            Log.d(TAG, "加载x5内核成功");
        }else {
            Log.d(TAG, "加载x5内核失败");
        }

        channelName = Constants.SQ_CHANNEL_NAME;
        Log.d(TAG, "channelName:" + channelName);

        // Makes MJavascriptInterface visible to page scripts as window.android. Its annotated
        // methods are the page's only way into native code.
        mWebView.addJavascriptInterface(new MJavascriptInterface(mContext), "android");
        mWebView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The https page loads no http resources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // setContentView replaces all content added so far, so the WebView becomes the bottom
        // layer and the overlay added next sits on top of it.
        setContentView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        topView = LayoutInflater.from(thisObj).inflate(SQRes.layout.activity_load, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(topView, params);

        // Applies the library's default immersive status-bar settings to this activity after its
        // views exist.
        ImmersionBar.with(this).init();

        // channel becomes part of the page file name, while the pf and td_channelid parameters
        // keep the full channelName. For the listed names, every "android" in the name is removed:
        // xmwandroidsqcs gives xmwsqcs, and xmwwxwsyx2 has no "android" and stays as it is. Other
        // names, and a null or empty name, leave channel equal to channelName.
        String channel = channelName;
        if (!TextUtils.isEmpty(channelName)) {
            if (channelName.equals("xmwandroidyjdmx")
                    || channelName.equals("xmwandroidsqcs")
                    || channelName.equals("xmwandroidsqmxb")
                    || channelName.equals("xmwandroidwsyx")
                    || channelName.equals("xmwandroidsqhjb")
                    || channelName.equals("xmwandroidblysr")
                    || channelName.equals("xmwandroidsqsdol")
                    || channelName.equals("xmwandroidfgsq")
                    || channelName.equals("xmwandroidwsyx2")
                    || channelName.equals("xmwwxwsyx2")) {
                channel = channelName.replace("android", "");
            } else {
                channel = channelName;
            }
        }

        // Base address of the page. The channel and "_https.html" with its query string are
        // appended below.
        String url = "https://cdn.game.example/stoneage_feeling_release/index_android_";
        // For these five channel names, the "feeling" segment of the path is replaced by
        // "shanhai", so those builds request a different page set on the same host.
        if (!TextUtils.isEmpty(channelName) && (channelName.equals("xmwandroidwsyxxsb") || channelName.equals("xmwandroidshsq") || channelName.equals("xmwandroidshsqxfc") || channelName.equals("xmwandroidshsqzhibo") || channelName.equals("xmwandroidshsqtap"))) {
            url = url.replace("feeling", "shanhai");
        }
        // v differs on each launch (see getGameRondomabc). For channel xmwsqcs, the file requested
        // is index_android_xmwsqcs_https.html, followed by the query with pf, td_channelid,
        // client_version=1 and the fresh v value.
        String fullUrl = url + channel + "_https.html?os=x5_android&pf=" + channelName
                + "&td_channelid=" + channelName + "&client_version=1&v=" + getGameRondomabc();

        // Only a base address containing "debug" shows this toast and logs the full URL.
        if(url.contains("debug")){
            Toast.makeText(MainActivity.this, "测试链接包", Toast.LENGTH_LONG).show();
            Log.e(TAG, "url:" + fullUrl);
        }
        mWebView.loadUrl(fullUrl);
    }

    /**
     * Reads the stream to its end in chunks of 1024 bytes and returns all bytes read. The stream
     * is closed after the last read. If a read throws, the error is printed and the bytes gathered
     * up to that point are returned.
     */
    private byte[] convertIsToByteArray(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            baos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * 初始化SDK
     */
    public void initSDK() {
        // 设置SDK回调
        MYXChannelSDK.getInstance().wdSetListener(new MYXChannelListener() {

            // Sends IDVerifySuccess with the age to the page; the date string is only logged. The
            // JSON is built on the calling thread and injected on the UI thread.
            @Override
            public void onIDVerification(int age, String yyyymmdd) {
                Log.e("zxy", "age:" + age + " yyyymmdd:" + yyyymmdd);
                final JSONObject objValue = new JSONObject();
                try {
                    objValue.put("func", "IDVerifySuccess");
                    objValue.put("age", age);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("MainActivity", "IDVerifyonFinished:");
                        mWebView.loadUrl("javascript:javaCallBack(" + String.valueOf(objValue) + ")");
                    }
                });
            }

            @Override
            public void onIDVerification() {
            }

            // Left empty; the page's initSuccess message comes from regsuccess, not from this SDK
            // callback.
            @Override
            public void onInit() {
            }

            @Override
            public void onEnterGameResult() {

            }

            // Each success report becomes onPayResult with state "1". The payInfo string is not
            // passed on to the page.
            @Override
            public void onPayResult(String payInfo) {
                JSONObject objValue = new JSONObject();
                try {
                    objValue.put("func", "onPayResult");
                    objValue.put("state", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String resultCallBack = objValue.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:javaCallBack(" + resultCallBack + ")");
                    }
                });
            }

            // Returns the session to its pre-consent state on the UI thread. It clears cache and
            // cookies, sends changeUserSuccess to the page, erases the stored consent and shows
            // the privacy dialog again. Because needAgreementLogin is cleared, agreeing only
            // closes the dialog. The next login starts when the page calls login(), which then
            // either sets the flag or, if consent was already given, logs in directly.
            @Override
            public void onLogout() {
                final JSONObject objValue = new JSONObject();
                try {
                    objValue.put("func", "changeUserSuccess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String resultCallBack = objValue.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearWebViewCache();
                        mWebView.loadUrl("javascript:javaCallBack(" + resultCallBack + ")");
                        sqSpStore.setHasAgreementPrivacy(false);
                        needAgreementLogin = false;
                        privacyLoginDialog();
                    }
                });
            }

            // Posts sdk_callback_loginsuccess first, then the loginSuccess message followed by
            // sdk_callback_sendloginsuccess. Runnables given to runOnUiThread either run at once
            // on the UI thread or are queued in order, so this sequence holds. A null field from
            // LoginResult is left out of the JSON, because org.json removes a key that is put with
            // a null value.
            @Override
            public void onLoginResult(LoginResult loginResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MYXChannelSDK.getInstance().wdEventToEs("sdk_callback_loginsuccess", "");
                    }
                });
                String age = loginResult.getAge();
                final String userId = loginResult.getUuid();
                final String username = loginResult.getUsername();
                final String sessionId = loginResult.getSessionId();
                final JSONObject objValue = new JSONObject();

                try {
                    objValue.put("func", "loginSuccess");
                    objValue.put("uid", userId);
                    objValue.put("username", username);
                    objValue.put("session", sessionId);
                    objValue.put("age", age);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:javaCallBack(" + String.valueOf(objValue) + ")");
                        MYXChannelSDK.getInstance().wdEventToEs("sdk_callback_sendloginsuccess", "");
                    }
                });
            }


            // Only two codes are handled. -3 becomes onPayResult with state "0" (onPayResult above
            // sends "1"), and -2 shows the SDK's message as a short toast when the message is not
            // empty. Every other code is ignored.
            @Override
            public void onResult(int statusCode, String message) {
                switch (statusCode) {
                    case -3:
                        final JSONObject objValue = new JSONObject();
                        try {
                            objValue.put("func", "onPayResult");
                            objValue.put("state", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String resultCallBack = objValue.toString();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:javaCallBack(" + resultCallBack + ")");
                            }
                        });
                        break;
                    case -2:
                        if (!TextUtils.isEmpty(message)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;
                }
            }
        });


        // Runs after the listener is registered. The callbacks above post to the UI thread and use
        // mWebView, which gameStart creates right after this method returns in onCreate.
        MYXChannelSDK.getInstance().wdInital(this, Constants.SUPER_APP_ID, Constants.SUPER_APP_KEY);
    }

    /**
     * Sets init and sends initSuccess to the page. regsuccess calls it only while init is false,
     * so the flag changes from false to true once.
     */
    public void initXmw() {

        init=true;
        final JSONObject objValue = new JSONObject();
        try {
            objValue.put("func", "initSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String resultCallBack = objValue.toString();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:javaCallBack(" + resultCallBack + ")");
            }
        });

    }

    /**
     * Asks the SDK to log out. The page learns the outcome through the changeUserSuccess message
     * sent by onLogout, not from this method.
     */
    public void loginoutXmw() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MYXChannelSDK.getInstance().wdLogout(false);
            }
        });

    }

    /**
     * Clears the WebView cache and cookies before the SDK login starts, so data from the previous
     * account does not carry into the new session.
     */
    public void loginXmw() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearWebViewCache();
                MYXChannelSDK.getInstance().wdLogin();
            }
        });

    }


    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        MYXChannelSDK.getInstance().onActivityPause(this);
    }

    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // resumeTimers restarts JavaScript timers for every WebView in the process, not only
            // this one.
            mWebView.resumeTimers();
            mWebView.onResume();
        }
        MYXChannelSDK.getInstance().onActivityResume(this);
    }

    protected void onStop() {
        super.onStop();
        MYXChannelSDK.getInstance().onActivityStop(this);
    }

    protected void onRestart() {
        super.onRestart();
        MYXChannelSDK.getInstance().onActivityRestart(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press (repeat count 0); repeated back events and all other
        // keys return false. Before the page has reported ready, the activity finishes after 300
        // ms. After that, close() hands exit over to the SDK.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            //已初始化时走SDK退出流程，否则延迟关闭
            if(init){
                close();
            }else{
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
            return true;
        }
        return false;
    }

    public class MJavascriptInterface {

        private Context NContext;

        public MJavascriptInterface(Context context) {
            this.NContext = context;
        }

        @JavascriptInterface
        public void sendToNative(String message) {

        }

        @JavascriptInterface
        public void sendToNative() {
            Log.e(TAG, "sendToNative()");
        }

        /**
         * The page's ready signal. It always reports game_load_start, then checks init. The first
         * call hides both loading overlays and runs initXmw, which sets init and sends
         * initSuccess. Later calls only send initSuccess again.
         */
        @JavascriptInterface
        public void regsuccess() {
            Log.e(TAG, "regsuccess()");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MYXChannelSDK.getInstance().wdEventToEs("game_load_start", "");
                }
            });
            if (init) {
                final JSONObject objValue = new JSONObject();
                try {
                    objValue.put("func", "initSuccess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String resultCallBack = objValue.toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:javaCallBack(" + resultCallBack + ")");
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnView.setVisibility(View.GONE);
                        topView.setVisibility(View.GONE);
                    }
                });
                initXmw();
            }

        }

        /**
         * Parses type, url and base64Image; malformed JSON leaves all three empty, so nothing is
         * shared. An empty url is replaced by base64Image, so the SDK receives the image data when
         * no link is given. Only "qq" and "wx" reach the SDK, with codes 55 and 56; other types
         * are dropped. This method runs on the calling thread.
         */
        @JavascriptInterface
        public void shareMessage(String jsonStr) {
            Log.e(TAG, "shareMessage():" + jsonStr);
            String type = "", url = "", base64Image = "";
            try {
                JSONObject json = new JSONObject(jsonStr);
                type = json.optString("type");
                url = json.optString("url");
                base64Image = json.optString("base64Image");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (url.equals("")) {
                url = base64Image;
            }

            if ("qq".equals(type)) {
                MYXChannelSDK.getInstance().wdShareImage(55, url);
            } else if ("wx".equals(type)) {
                MYXChannelSDK.getInstance().wdShareImage(56, url);
            }
        }

        @JavascriptInterface
        public void loginout() {
            Log.e(TAG, "loginout()");
            loginoutXmw();
        }

        @JavascriptInterface
        public void login() {
            Log.e(TAG, "login()");
            // With stored consent, login starts right away. Without it, this records the request
            // and shows the privacy dialog unless it is already up; the login then starts from its
            // agree button.
            if (null != sqSpStore && sqSpStore.getHasAgreementPrivacy()) {
                needAgreementLogin = false;
                loginXmw();
            } else {
                needAgreementLogin = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (privacyDialog == null || !privacyDialog.dialog.isShowing()) {
                            privacyLoginDialog();
                        }
                    }
                });
            }

        }

        //绑定手机
        @JavascriptInterface
        public void bindingPhone() {
            Log.e(TAG, "bindingPhone()");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each bind outcome is sent to the page as onBindSuccess or onBindFail. The
                    // listener calls mWebView directly instead of posting the call.
                    MYXChannelSDK.getInstance().wdShowBindingPhone(new MyxBindingListener() {
                        @Override
                        public void onBindSuccess() {
                            Log.e(TAG, "onBindSuccess");
                            JSONObject objValue = new JSONObject();
                            try {
                                objValue.put("func", "onBindSuccess");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String resultCallBack = objValue.toString();
                            mWebView.loadUrl("javascript:javaCallBack(" + resultCallBack + ")");
                        }

                        @Override
                        public void onBindFail() {
                            Log.e(TAG, "onBindFail");
                            JSONObject objValue = new JSONObject();
                            try {
                                objValue.put("func", "onBindFail");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String resultCallBack = objValue.toString();
                            mWebView.loadUrl("javascript:javaCallBack(" + resultCallBack + ")");
                        }
                    });
                }
            });
        }

        /**
         * Parses the order on the UI thread and passes it to wdPay. When the JSON has no usable
         * goodsId (optInt returns 0), the price parsed as an int is used instead: a price of "6"
         * gives 6, while "6.00" or an empty price gives 0. The server id is read from the key
         * "sercerId", so the page must send that spelling. Missing keys become empty strings.
         */
        @JavascriptInterface
        public void pay(final String paydata) {
            Log.e(TAG, "pay():" + paydata);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(paydata);
                        String price = json.optString("price");
                        String roleLevel = json.optString("roleLevel");
                        String cpOrder = json.optString("cpOrder");
                        int goodsId = json.optInt("goodsId");
                        if (goodsId == 0) {
                            goodsId = stringToInt(price, 0);
                        }
                        Log.d(TAG, "goodsId:" + goodsId);
                        String serverID = json.optString("sercerId");
                        String serverName = json.optString("serverName");
                        String roleID = json.optString("roleID");
                        String roleName = json.optString("roleName");
                        String goodsName = json.optString("goodsName");
                        String notifyUrl = json.optString("notify_url");

                        MYXChannelSDK.getInstance().wdPay(price, serverName, serverID, roleName, roleID, roleLevel, goodsName, goodsId, cpOrder, notifyUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Same mapping as pay, except that goodsId is passed on as read. A missing goodsId
         * therefore reaches wdPay as 0, with no fallback to the price.
         */
        @JavascriptInterface
        public void chargeInfo(final String paydata) {
            Log.e(TAG, "chargeInfo():" + paydata);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(paydata);
                        String price = json.optString("price");
                        String roleLevel = json.optString("roleLevel");
                        String cpOrder = json.optString("cpOrder");
                        int goodsId = json.optInt("goodsId");
                        String serverID = json.optString("sercerId");
                        String serverName = json.optString("serverName");
                        String roleID = json.optString("roleID");
                        String roleName = json.optString("roleName");
                        String goodsName = json.optString("goodsName");
                        String notifyUrl = json.optString("notify_url");

                        MYXChannelSDK.getInstance().wdPay(price, serverName, serverID, roleName, roleID, roleLevel, goodsName, goodsId, cpOrder, notifyUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Reports the role entering the game to the SDK on the calling thread. Unlike pay, it
         * reads the keys roleId and serverId. vip becomes the VIP level, and a fixed string is
         * passed as the last argument.
         */
        @JavascriptInterface
        public void upRole(final String roleJson) {
            Log.e(TAG, "upRole():" + roleJson);
            try {
                JSONObject json = new JSONObject(roleJson);
                String sId = json.optString("roleId");
                String zoneId = json.optString("serverId");
                String zoneName = json.optString("serverName");
                String roleName = json.optString("roleName");
                String roleLevel = json.optString("roleLevel");
                String roleVipLevel = json.optString("vip");
                MYXChannelSDK.getInstance().wdEnterGame(zoneId, zoneName, sId, roleName, roleLevel, roleVipLevel, "拓展字段");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void loadComplete() {
        }

        /**
         * Opens the URL with an ACTION_VIEW intent in the browsable category. The component and
         * selector are cleared, so the system picks the target from the action, data and category
         * alone. A malformed URL or a missing handler throws, and the error is only printed.
         */
        @JavascriptInterface
        public void sdkToBrowser(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Passes a named event and its JSON payload to the SDK on the UI thread. The one-argument
         * overload below sends its payload under the fixed name game_event.
         */
        @JavascriptInterface
        public void sdkEvent(final String eventName, final String eventjsonStr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MYXChannelSDK.getInstance().wdEventToEs(eventName, eventjsonStr);
                }
            });
        }

        @JavascriptInterface
        public void sdkEvent(final String eventjsonStr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MYXChannelSDK.getInstance().wdEventToEs("game_event", eventjsonStr);
                }
            });
        }

    }

    /**
     * 调用SDK退出，确认退出后关闭页面
     */
    private void close() {
        // Cancelling leaves the game running; only onExitFinish closes the activity.
        MYXChannelSDK.getInstance().wdExitSDK(new MyxExitListener() {
            @Override
            public void onExitCancel() {
            }

            @Override
            public void onExitFinish() {
                finish();
            }
        });

    }

    /**
     * Hands the new intent to the SDK. getIntent keeps returning the intent that started the
     * activity, because setIntent is not called.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MYXChannelSDK.getInstance().onActivityNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MYXChannelSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tears the WebView down before notifying the SDK. It detaches the view from its parent,
     * blanks the page, stops loading, drops the clients and history, then destroys it. Setting the
     * field to null lets the null checks in the lifecycle methods, clearWebViewCache and
     * sendPrivacyDialogState skip it if they run later.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {

            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }

            mWebView.removeAllViews();
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.clearHistory();

            mWebView.destroy();
            mWebView = null;
        }

        MYXChannelSDK.getInstance().onActivityDestroy();
    }

    //切换账号时候清理webview缓存
    public void clearWebViewCache() {
        // Does nothing once the WebView is gone. clearCache(true) removes disk files as well as
        // memory. Cookies are removed through the X5 cookie classes, which match the engine behind
        // this view.
        if(mWebView!=null){
            mWebView.clearHistory();
            mWebView.clearCache(true);

            /* 清除Cookie */
            CookieSyncManager.createInstance(mContext);
            CookieManager.getInstance().removeAllCookie();
        }

    }

    /**
     * 弹隐私协议
     */
    public void privacyLoginDialog() {

        // The text is an HTML fragment with &nbsp indents, <br> breaks and links to the user
        // agreement and the privacy policy. The channels xmwandroidwsyxxsb and test use texts that
        // differ only in company name and link targets.
        String des = " &nbsp &nbsp &nbsp " +
                "在您使用我们（示例甲公司）服务前，请您务必审慎阅读、充分理解示例甲公司用户协议、隐私政策的各条款。\n" +
                "        同时，您应特别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。\n" +
                "    <br> &nbsp &nbsp &nbsp 如您已详细阅读并同意示例甲公司用户协议、隐私政策，请点击”同意“开始使用我们的服务。如您拒绝，将无法进入游戏。\n" +
                "    点击查看 <a href=\"https://www.company-a.example/agreement/fp_user.php\">用户协议</a> 和\n" +
                "    <a href=\"https://www.company-a.example/agreement/fp_privacy.php\">隐私政策</a>。</br>\n" +
                "    <br> &nbsp &nbsp &nbsp 特向您说明如下:</br>\n" +
                "    <br>1.为向您提供游戏相关基本功能，我们会收集、使用必要的信息;</br>\n" +
                "    <br>2.基于您的明示授权下，我们有可能会获取您的存储权限(以记录游戏内的操作日志)、设备号信息(以保障您的账号安全)等信息，您有权拒绝或取消授权;</br>\n" +
                "    <br>3.我们会采取业界先进的安全措施保护您的信息安全。</br>";

        if (!TextUtils.isEmpty(Constants.SQ_CHANNEL_NAME) && Constants.SQ_CHANNEL_NAME.equals("xmwandroidwsyxxsb")) {
            des = " &nbsp &nbsp &nbsp " +
                    "在您使用我们（示例乙公司）服务前，请您务必审慎阅读、充分理解示例乙公司用户协议、隐私政策的各条款。\n" +
                    "        同时，您应特别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。\n" +
                    "    <br> &nbsp &nbsp &nbsp 如您已详细阅读并同意示例乙公司用户协议、隐私政策，请点击”同意“开始使用我们的服务。如您拒绝，将无法进入游戏。\n" +
                    "    点击查看 <a href=\"https://www.company-b.example/agreement/user.php\">用户协议</a> 和\n" +
                    "    <a href=\"https://www.company-b.example/agreement/privacy.php\">隐私政策</a>。</br>\n" +
                    "    <br> &nbsp &nbsp &nbsp 特向您说明如下:</br>\n" +
                    "    <br>1.为向您提供游戏相关基本功能，我们会收集、使用必要的信息;</br>\n" +
                    "    <br>2.基于您的明示授权下，我们有可能会获取您的存储权限(以记录游戏内的操作日志)、设备号信息(以保障您的账号安全)等信息，您有权拒绝或取消授权;</br>\n" +
                    "    <br>3.我们会采取业界先进的安全措施保护您的信息安全。</br>";
        } else if (!TextUtils.isEmpty(Constants.SQ_CHANNEL_NAME) && Constants.SQ_CHANNEL_NAME.equals("test")) {
            des = " &nbsp &nbsp &nbsp " +
                    "在您使用我们（示例丙公司）服务前，请您务必审慎阅读、充分理解示例丙公司用户协议、隐私政策的各条款。\n" +
                    "        同时，您应特别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。\n" +
                    "    <br> &nbsp &nbsp &nbsp 如您已详细阅读并同意示例丙公司用户协议、隐私政策，请点击”同意“开始使用我们的服务。如您拒绝，将无法进入游戏。\n" +
                    "    点击查看 <a href=\"https://www.company-c.example/agreement/user.php\">用户协议</a> 和\n" +
                    "    <a href=\"https://www.company-c.example/agreement/privacy.php\">隐私政策</a>。</br>\n" +
                    "    <br> &nbsp &nbsp &nbsp 特向您说明如下:</br>\n" +
                    "    <br>1.为向您提供游戏相关基本功能，我们会收集、使用必要的信息;</br>\n" +
                    "    <br>2.基于您的明示授权下，我们有可能会获取您的存储权限(以记录游戏内的操作日志)、设备号信息(以保障您的账号安全)等信息，您有权拒绝或取消授权;</br>\n" +
                    "    <br>3.我们会采取业界先进的安全措施保护您的信息安全。</br>";
        }

        // Each call creates a new dialog and stores it in privacyDialog, so login() always checks
        // the most recent one.
        PrivacyDialog dialog = new PrivacyDialog(MainActivity.this, des, true);
        privacyDialog = dialog;
        dialog.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface temp, int id) {
                // Consent is saved first, so later login() calls go straight to the SDK. The page
                // then receives PrivacyDialogClose, and the SDK login starts only if login()
                // requested it while consent was missing.
                temp.dismiss();
                sqSpStore.setHasAgreementPrivacy(true);
                sendPrivacyDialogState();
                if (needAgreementLogin) {
                    loginXmw();
                }
            }
        });

        dialog.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // Refusing does not exit at once; the exit dialog offers a way back to a new
                // privacy dialog.
                paramDialogInterface.dismiss();
                privacyExitDialog();
            }
        });
        dialog.doCreate().show();

    }

    /**
     * 退出客户端弹框
     */
    public void privacyExitDialog() {
        // The dialog cannot be cancelled, so back or a tap outside cannot dismiss it; a button
        // must be chosen. "返回" builds a new privacy dialog. "退出游戏" finishes this activity and
        // those below it with the same affinity, then kills the process.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("温馨提示");
        builder.setMessage("您确认要拒绝用户协议和隐私政策吗？拒绝后将直接退出游戏客户端");
        builder.setCancelable(false);
        builder.setPositiveButton("返回",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        privacyLoginDialog();
                    }
                });
        builder.setNeutralButton("退出游戏",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishAffinity();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        builder.show();

    }

    private void sendPrivacyDialogState() {
        // Tells the page that the privacy dialog closed with consent given. Nothing is sent if the
        // WebView has already been destroyed.
        if (mWebView != null) {
            final JSONObject objValue = new JSONObject();
            try {
                objValue.put("func", "PrivacyDialogClose");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String resultCallBack = objValue.toString();
            // 与js交互必须在主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:javaCallBack(" + resultCallBack + ")");
                }
            });
        }
    }

    /**
     * Returns the current time in milliseconds followed by five random capital letters.
     * Math.random()*26 lies in [0, 26), adding 'A' (65) gives a value in [65, 91), and the char
     * cast truncates it to 'A'..'Z'. For example, 0.5*26+65 = 78 gives 'N'.
     */
    public String getGameRondomabc() {
        String abc = "";
        for (int i = 0; i < 5; i++) {
            abc += (char) (Math.random() * 26 + 'A');
        }
        return System.currentTimeMillis() + abc;
    }

    /**
     * Returns defValue for null, empty or unparsable input, and the parsed int otherwise. Numbers
     * outside the int range also fail to parse, so "3000000000" gives defValue.
     */
    public int stringToInt(String str, int defValue) {
        int num = defValue;
        if (!TextUtils.isEmpty(str)) {
            try {
                num = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }

}
