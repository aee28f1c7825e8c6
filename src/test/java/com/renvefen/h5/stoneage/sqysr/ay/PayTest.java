/*
 * Tests pay flows started from the game page. pay or chargeInfo on the bridge opens the SDK's
 * PayActivity, and each pay-way button orders through its own server service, such as sdk.pay.qr
 * or sdk.pay.alih5. When the flow ends, the page receives onPayResult with state 1 or 0, depending
 * on the sdk.pay.check reply. Tests override server.services to make the check report paid or to
 * make an order fail. openPay and payScreen are the entry path; lastData and payResult read back
 * what the server got and what the page was told.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elteza.sdk.inner.base.MYXRes;
import com.elteza.sdk.inner.ui.Activity.H5Activity;
import com.elteza.sdk.inner.ui.Activity.PayActivity;
import com.elteza.sdk.inner.ui.dialog.QRPayDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import sdkserver.SdkServer;

/**
 * Pay through the SDK pay screen and the QR pay page, from the page's bridge.
 */
public class PayTest extends GameTestBase {

    /**
     * The %s slot takes either "goodsId":1001, with its trailing comma, or an empty string, so the
     * JSON stays valid both ways.
     */
    private static final String ORDER = "{\"price\":\"6\",\"goodsName\":\"60钻石\",%s\"sercerId\":\"1\","
            + "\"serverName\":\"一区\",\"roleID\":\"r1\",\"roleName\":\"石头\",\"roleLevel\":\"10\","
            + "\"cpOrder\":\"cp1\",\"notify_url\":\"http://cp.example/notify\"}";

    /**
     * Set by openPay or directly by a test, and read by payScreen and payResult, so those helpers
     * need a started game first.
     */
    private MainActivity game;

    /**
     * Starts the game, sends the order through pay() and opens the pay screen it asked for.
     */
    private ActivityController<PayActivity> openPay() {
        game = startGame();
        bridge(game).pay(String.format(ORDER, "\"goodsId\":1001,"));
        return payScreen();
    }

    private ActivityController<PayActivity> payScreen() {
        // PayActivity is started asynchronously, so the test waits until an intent is queued.
        // getNextStartedActivity then removes that intent, which is why payScreen can be called
        // twice in one test.
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so it starts with the same order data
        // the game sent.
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    private static void click(PayActivity pay, int id) {
        pay.findViewById(id).performClick();
    }

    private JSONObject lastData(String service) {
        // Scans every request and keeps the last match, so after repeated orders it reflects the
        // newest; it returns null when the service was never called.
        JSONObject last = null;
        for (JSONObject r : server.requests) {
            if (service.equals(r.getString("service"))) {
                last = r.getJSONObject("data");
            }
        }
        return last;
    }

    private String payResult() {
        // Waits for the onPayResult callback and returns the whole javascript: URL.
        idleUntil(() -> lastCall(game).contains("onPayResult"));
        return lastCall(game);
    }

    private QRPayDialog qrDialog() {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof QRPayDialog);
        return (QRPayDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void qrWayShowsPageAndUnpaidCheckReportsStateZero() {
        PayActivity pay = openPay().get();
        assertEquals("商品：60钻石", ((TextView) pay.findViewById(MYXRes.id.myx_pay_goods_tv)).getText().toString());
        assertEquals("金额：6元", ((TextView) pay.findViewById(MYXRes.id.myx_pay_price_tv)).getText().toString());

        click(pay, MYXRes.id.myx_pay_aliqr_tv);
        QRPayDialog dialog = qrDialog();
        assertTrue(dialog.isShowing());
        assertEquals("金额为 6元 请扫描支付", ((TextView) dialog.findViewById(MYXRes.id.myx_qrpay_title)).getText().toString());
        String url = shadowOf(dialog.webView).getLastLoadedUrl();
        // The QR page is loaded from the server with the appid and an order ID beginning with MYX;
        // the check request later must carry that same ID.
        assertTrue(url, url.startsWith(server.url("/pay?appid=3000233&orderid=MYX")));
        assertEquals("alipay_qr", lastData("sdk.pay.qr").getString("pay_channel"));

        // Closing the QR dialog runs sdk.pay.check. With the server's default reply the page gets
        // state 0, and both the dialog and the pay screen close.
        dialog.findViewById(MYXRes.id.myx_qrpay_close_iv).performClick();
        assertEquals("javascript:javaCallBack({\"func\":\"onPayResult\",\"state\":\"0\"})", payResult());
        assertTrue(url.endsWith("orderid=" + lastData("sdk.pay.check").getString("order_id")));
        assertFalse(dialog.isShowing());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void pageSuccessClosesDialogAndPaidCheckReportsStateOne() {
        // Billing lies outside this code: the test's server says every order is paid.
        server.services.put("sdk.pay.check", data -> SdkServer.ok(new JSONObject()));
        PayActivity pay = openPay().get();
        click(pay, MYXRes.id.myx_pay_wxqr_tv);
        QRPayDialog dialog = qrDialog();
        String url = shadowOf(dialog.webView).getLastLoadedUrl();
        // Everything after orderid= is the order ID, where 8 is the length of orderid=; for
        // example, ...&orderid=MYX12 gives MYX12.
        String orderId = url.substring(url.indexOf("orderid=") + 8);
        QRPayDialog.QRJSBridge page = (QRPayDialog.QRJSBridge) shadowOf(dialog.webView).getJavascriptInterface("android_qrpay");
        assertEquals("myxpay://wxpay_qr/" + orderId, page.getQRurl());

        // A success report from the page also runs a check for the same order; the override makes
        // that check paid, so the state is 1.
        page.onQrPaySuccess();
        assertEquals("javascript:javaCallBack({\"func\":\"onPayResult\",\"state\":\"1\"})", payResult());
        assertEquals(orderId, lastData("sdk.pay.check").getString("order_id"));
        assertFalse(dialog.isShowing());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void h5WayWithoutAlipayReportsStateZeroWithNotice() {
        PayActivity pay = openPay().get();
        click(pay, MYXRes.id.myx_pay_ali_tv);
        // Without the payment app installed, no activity starts and the flow ends at once with
        // state 0 and a notice dialog; confirming the notice finishes the pay screen.
        assertEquals("javascript:javaCallBack({\"func\":\"onPayResult\",\"state\":\"0\"})", payResult());
        assertEquals("alipay_h5", lastData("sdk.pay.alih5").getString("pay_channel"));
        assertNull(shadowOf(pay).getNextStartedActivity());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("本次支付已结束", shadowOf(notice).getMessage().toString());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(pay::isFinishing);
    }

    @Test
    public void refusedOrderReportsStateZero() {
        // When the order service refuses, the page gets state 0 and a dialog is shown.
        server.services.put("sdk.pay.alih5", data -> SdkServer.fail("下单失败"));
        PayActivity pay = openPay().get();
        click(pay, MYXRes.id.myx_pay_ali_tv);
        assertEquals("javascript:javaCallBack({\"func\":\"onPayResult\",\"state\":\"0\"})", payResult());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void h5WayWithWechatOpensPageAndChecksOnReturn() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing com.tencent.mm in the shadow package manager makes the wx h5 way open
        // H5Activity instead of ending at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ActivityController<PayActivity> payController = openPay();
        PayActivity pay = payController.get();
        click(pay, MYXRes.id.myx_pay_wx_tv);
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent intent = shadowOf(pay).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());

        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        // H5Activity's WebView is the first child of its content view.
        WebView web = (WebView) ((android.view.ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadowWeb = shadowOf(web);
        String url = shadowWeb.getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url("/pay?orderid=MYX")));
        assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, server.url("/pay")));
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent out = shadowOf(h5).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", out.getDataString());
        assertTrue(h5.isFinishing());

        // Pausing and resuming the pay screen simulates returning from the other app; on resume it
        // runs sdk.pay.check for the same order and reports state 0 under the default reply.
        payController.pause().resume();
        assertEquals("javascript:javaCallBack({\"func\":\"onPayResult\",\"state\":\"0\"})", payResult());
        assertTrue(url.endsWith("orderid=" + lastData("sdk.pay.check").getString("order_id")));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void chargeInfoKeepsGoodsIdWherePayFallsBackToPrice() {
        game = startGame();
        bridge(game).chargeInfo(String.format(ORDER, ""));
        click(payScreen().get(), MYXRes.id.myx_pay_aliqr_tv);
        qrDialog();
        // chargeInfo keeps the missing goodsId as goods_id 0.
        assertEquals(0, lastData("sdk.pay.qr").getIntValue("goods_id"));

        bridge(game).pay(String.format(ORDER, ""));
        click(payScreen().get(), MYXRes.id.myx_pay_aliqr_tv);
        // lastData would still return the first qr request until the second arrives, so the test
        // waits for a count of two.
        idleUntil(() -> server.requests.stream().filter(r -> "sdk.pay.qr".equals(r.getString("service"))).count() == 2);
        // pay without a goodsId sends the price, 6, as goods_id.
        assertEquals(6, lastData("sdk.pay.qr").getIntValue("goods_id"));
    }

    @Test
    public void closingPayScreenReportsStateZero() {
        PayActivity pay = openPay().get();
        // Closing the pay screen without choosing a way reports state 0.
        click(pay, MYXRes.id.myx_pay_close_iv);
        assertEquals("javascript:javaCallBack({\"func\":\"onPayResult\",\"state\":\"0\"})", payResult());
        assertTrue(pay.isFinishing());
    }
}
