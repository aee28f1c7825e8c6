/*
 * Shows a payment dialog that loads a web page for QR-code payment and shows the order price in
 * its title. The page URL is built from the shared base info's QR URL, the app id and the current
 * order id. The page runs JavaScript and can call back into the app through a bridge registered as
 * "android_qrpay". Both the close icon and the page's success callback end in the same
 * OnQRDialogClickListener.onCloseClick, so the caller decides how to dismiss. Call onDestroy when
 * finished to release the WebView; after that the webView field is null.
 */
package com.elteza.sdk.inner.ui.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.base.MYXRes;
import com.elteza.sdk.inner.platform.ControlCenter;

public class QRPayDialog extends Dialog implements View.OnClickListener {
    private OnQRDialogClickListener onQRDialogClickListener;

    /**
     * Read once when the dialog is built; the bridge's getQRurl reads QRStr from this same
     * instance.
     */
    public BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
    private ImageView myx_qrpay_close_iv;
    private TextView myx_qrpay_title;
    public WebView webView;


    @SuppressLint("JavascriptInterface")
    public QRPayDialog(Context context) {
        super(context, MYXRes.style.myx_PayDialog);
        setContentView(MYXRes.layout.myx_qrpay_layout);
        webView = findViewById(MYXRes.id.myx_qrpay_webview);
        // Each override only delegates to WebChromeClient, so alerts, confirms and window closes
        // get the default behaviour.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });
        webView.setWebViewClient(new QRWebviewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The page reaches QRJSBridge as the global object android_qrpay; only its
        // @JavascriptInterface methods are callable from script.
        webView.addJavascriptInterface(new QRJSBridge(), "android_qrpay");
        // Values are joined as they are, e.g. QRUrl "<QRUrl>", app id "10" and order id "A1" give
        // "<QRUrl>?appid=10&orderid=A1".
        String url = baseInfo.QRUrl + "?appid=" + baseInfo.gAppId + "&orderid=" + ControlCenter.getInstance().getBaseInfo().payParam.getOrderId();
        webView.loadUrl(url);
        // The back key and outside touches do not dismiss the dialog, so it closes only through
        // the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        myx_qrpay_close_iv = findViewById(MYXRes.id.myx_qrpay_close_iv);
        myx_qrpay_title = findViewById(MYXRes.id.myx_qrpay_title);
        myx_qrpay_close_iv.setOnClickListener(this);
        myx_qrpay_title.setText("金额为 " + ControlCenter.getInstance().getBaseInfo().payParam.getPrice() + "元 请扫描支付");


    }


    @Override
    public void onClick(View v) {
        if (v.getId() == myx_qrpay_close_iv.getId()) {
            // With no listener set, tapping the close icon does nothing.
            if (onQRDialogClickListener != null) {
                onQRDialogClickListener.onCloseClick();
            }
        }
    }

    public void setQRPayDialogOnclickListener(OnQRDialogClickListener onQRDialogClickListener) {
        this.onQRDialogClickListener = onQRDialogClickListener;
    }

    public interface OnQRDialogClickListener {
        public void onCloseClick();
    }

    private class QRWebviewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error aborts that load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true stops the WebView from following any navigation the page starts, so
            // it stays on the page loaded in the constructor.
            return true;
        }

        @SuppressLint("NewApi")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

    }

    /**
     * Bridge methods are called by the WebView off the UI thread, which is why callbacks that
     * reach the listener are posted to the main thread.
     */
    public class QRJSBridge {

        @JavascriptInterface
        public void onQrPayFail() {
            Log.e("zxy", "失败 onQrPayFail");
        }


        @JavascriptInterface
        public void onQrPaySuccess() {
            Log.e("zxy", "支付成功 qrPaySuccess");
            // Lets a payment success close the dialog exactly as a tap on the close icon does.
            ControlCenter.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (onQRDialogClickListener != null) {
                        onQRDialogClickListener.onCloseClick();
                    }
                }
            });

        }

        @JavascriptInterface
        public String getQRurl() {
            // Appending "" turns a null QRStr into the string "null" rather than returning null to
            // the page.
            return baseInfo.QRStr + "";
        }

        @JavascriptInterface
        public void closeAllPage() {
            ControlCenter.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }


    }

    public void onDestroy() {
        if (webView != null) {
            // Nulling the field makes a second call to onDestroy a no-op.
            webView.destroy();
            webView = null;
        }
    }


}
