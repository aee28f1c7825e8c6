/*
 * Launch screen that lets the user reach MainActivity only after privacy consent is stored. When
 * consent is already saved, or once the user taps agree, it posts message 0 to its handler, which
 * opens MainActivity and finishes this activity. For channel "xmwandroidshsq" the delay is zero;
 * for any other channel the splash image is shown for two seconds. Refusing opens a confirmation
 * dialog that either returns to the agreement or ends the app. Permission results and new intents
 * are forwarded to MYXChannelSDK.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.gyf.immersionbar.ImmersionBar;
import com.elteza.sdk.MYXChannelSDK;
import com.renvefen.h5.stoneage.sqysr.ay.utils.Constants;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQRes;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQSpStore;

/**
 * 闪屏页
 */
public class SplashActivity extends Activity {
    private Context mContext;

    /**
     * Bound to the looper of the thread that constructs the activity, which for an Activity is the
     * main thread, so handleMessage can start an activity and call finish.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled; both the already-agreed path and the agree button send
            // it.
            if (msg.what == 0) {
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }
        }
    };
    private ImageView imgSplash;
    private SQSpStore sqSpStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SQRes.layout.activity_splash);
        ImmersionBar.with(this).init();
        mContext = this;
        imgSplash = findViewById(SQRes.id.imgSplash);
        sqSpStore = new SQSpStore(this);
        // Reads the flag that the agree button writes through setHasAgreementPrivacy(true).
        if (sqSpStore.getHasAgreementPrivacy()) {
            // Constants.SQ_CHANNEL_NAME was filled in by MyApplication.onCreate, which runs before
            // any activity is created.
            if (!TextUtils.isEmpty(Constants.SQ_CHANNEL_NAME) && Constants.SQ_CHANNEL_NAME.equals("xmwandroidshsq")) {
                // Even a zero delay goes through the message queue, so the switch to MainActivity
                // happens after onCreate returns, not inside it.
                handler.sendEmptyMessageDelayed(0, 0);
            } else {
                imgSplash.setVisibility(View.VISIBLE);
                // Example: any other channel name, or an empty one, shows imgSplash and opens
                // MainActivity after 2000 ms.
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        } else {
            privacyFirstDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 6.0以上的权限申请回调-委托至SDK
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Forwarded to the SDK instead of the base implementation, so the SDK receives each
        // permission result delivered to this activity.
        MYXChannelSDK.getInstance().onRequestPermissionsResult(requestCode,
                permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MYXChannelSDK.getInstance().onActivityNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the splash at once and consumes the event, even while the delayed switch is
        // still pending; onDestroy then drops that message.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed or recreated splash must not open MainActivity from its pending message.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Chooses the HTML body by channel name, matching the titles PrivacyDialog picks:
     * "xmwandroidwsyxxsb" and "test" get their own text and any other value gets the default. A
     * new dialog is built on each call, including when the exit dialog's return button brings the
     * user back here.
     */
    public void privacyFirstDialog() {
        String content = " &nbsp &nbsp &nbsp 在您使用我们（明月互娱）服务前，请您务必审慎阅读、充分理解明月互娱用户协议、隐私政策的各条款。\n" +
                "        同时，您应特别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。\n" +
                "    <br> &nbsp &nbsp &nbsp 如您已详细阅读并同意明月互娱用户协议、隐私政策，请点击”同意“开始使用我们的服务。如您拒绝，将无法进入游戏。\n" +
                "    点击查看 <a href=\"https://www.mingyue.example/agreement/fp_user.php\">用户协议</a> 和\n" +
                "    <a href=\"https://www.mingyue.example/agreement/fp_privacy.php\">隐私政策</a>。</br>\n" +
                "    <br> &nbsp &nbsp &nbsp 特向您说明如下:</br>\n" +
                "    <br>1.为向您提供游戏相关基本功能，我们会收集、使用必要的信息;</br>\n" +
                "    <br>2.基于您的明示授权下，我们有可能会获取您的存储权限(以记录游戏内的操作日志)、设备号信息(以保障您的账号安全)等信息，您有权拒绝或取消授权;</br>\n" +
                "    <br>3.我们会采取业界先进的安全措施保护您的信息安全。</br>";

        if (!TextUtils.isEmpty(Constants.SQ_CHANNEL_NAME) && Constants.SQ_CHANNEL_NAME.equals("xmwandroidwsyxxsb")) {
            content = " &nbsp &nbsp &nbsp 在您使用我们（星河数码）服务前，请您务必审慎阅读、充分理解星河数码用户协议、隐私政策的各条款。\n" +
                    "        同时，您应特别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。\n" +
                    "    <br> &nbsp &nbsp &nbsp 如您已详细阅读并同意星河数码用户协议、隐私政策，请点击”同意“开始使用我们的服务。如您拒绝，将无法进入游戏。\n" +
                    "    点击查看 <a href=\"https://www.xinghe.example/agreement/user.php\">用户协议</a> 和\n" +
                    "    <a href=\"https://www.xinghe.example/agreement/privacy.php\">隐私政策</a>。</br>\n" +
                    "    <br> &nbsp &nbsp &nbsp 特向您说明如下:</br>\n" +
                    "    <br>1.为向您提供游戏相关基本功能，我们会收集、使用必要的信息;</br>\n" +
                    "    <br>2.基于您的明示授权下，我们有可能会获取您的存储权限(以记录游戏内的操作日志)、设备号信息(以保障您的账号安全)等信息，您有权拒绝或取消授权;</br>\n" +
                    "    <br>3.我们会采取业界先进的安全措施保护您的信息安全。</br>";
        } else if (!TextUtils.isEmpty(Constants.SQ_CHANNEL_NAME) && Constants.SQ_CHANNEL_NAME.equals("test")) {
            content = " &nbsp &nbsp &nbsp 在您使用我们（云川互动）服务前，请您务必审慎阅读、充分理解云川互动用户协议、隐私政策的各条款。\n" +
                    "        同时，您应特别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。\n" +
                    "    <br> &nbsp &nbsp &nbsp 如您已详细阅读并同意云川互动用户协议、隐私政策，请点击”同意“开始使用我们的服务。如您拒绝，将无法进入游戏。\n" +
                    "    点击查看 <a href=\"https://www.yunchuan.example/agreement/user.php\">用户协议</a> 和\n" +
                    "    <a href=\"https://www.yunchuan.example/agreement/privacy.php\">隐私政策</a>。</br>\n" +
                    "    <br> &nbsp &nbsp &nbsp 特向您说明如下:</br>\n" +
                    "    <br>1.为向您提供游戏相关基本功能，我们会收集、使用必要的信息;</br>\n" +
                    "    <br>2.基于您的明示授权下，我们有可能会获取您的存储权限(以记录游戏内的操作日志)、设备号信息(以保障您的账号安全)等信息，您有权拒绝或取消授权;</br>\n" +
                    "    <br>3.我们会采取业界先进的安全措施保护您的信息安全。</br>";
        }
        // Passing true makes PrivacyDialog parse the text as HTML, so the br tags and links
        // render.
        PrivacyDialog dialog = new PrivacyDialog(SplashActivity.this, content, true);
        dialog.setPositiveButton("同意", (dialogInterface, which) -> {
            dialogInterface.dismiss();
            if (!TextUtils.isEmpty(Constants.SQ_CHANNEL_NAME) && Constants.SQ_CHANNEL_NAME.equals("xmwandroidshsq")) {
                handler.sendEmptyMessageDelayed(0, 0);
            } else {
                imgSplash.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(0, 2000);
            }
            // The message is delivered later on this same thread, so this flag is stored before
            // MainActivity starts even though it is set after scheduling.
            sqSpStore.setHasAgreementPrivacy(true);
        });
        dialog.setNegativeButton("拒绝", (dialogInterface, which) -> {
            dialogInterface.dismiss();
            privacyExitDialog();
        });
        dialog.doCreate();
        dialog.show();
    }

    public void privacyExitDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(
                SplashActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        normalDialog.setTitle("温馨提示");
        normalDialog.setMessage("您确认要拒绝用户协议和隐私政策吗？拒绝后将直接退出游戏客户端");
        // Not cancelable, so the user has to choose one of the two buttons; back and outside taps
        // do nothing.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("返回",
                (dialog, which) -> privacyFirstDialog());
        normalDialog.setNeutralButton("退出游戏",
                (dialog, which) -> {
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and then killProcess ends the app's own process.
                    SplashActivity.this.finishAffinity();
                    android.os.Process.killProcess(android.os.Process.myPid());
                });
        // 显示
        normalDialog.show();
    }
}
