package com.renvefen.h5.stoneage.sqysr.ay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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
 * Job 10 (pay through the SDK pay screen) and job 18 (the QR pay page), from the page's bridge.
 */
public class PayTest extends GameTestBase {

    private static final String ORDER = "{\"price\":\"6\",\"goodsName\":\"60钻石\",%s\"sercerId\":\"1\","
            + "\"serverName\":\"一区\",\"roleID\":\"r1\",\"roleName\":\"石头\",\"roleLevel\":\"10\","
            + "\"cpOrder\":\"cp1\",\"notify_url\":\"http://cp.example/notify\"}";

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
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    private static void click(PayActivity pay, int id) {
        pay.findViewById(id).performClick();
    }

    private JSONObject lastData(String service) {
        JSONObject last = null;
        for (JSONObject r : server.requests) {
            if (service.equals(r.getString("service"))) {
                last = r.getJSONObject("data");
            }
        }
        return last;
    }

    private String payResult() {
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
        assertTrue(url, url.startsWith(server.url("/pay?appid=3000233&orderid=MYX")));
        assertEquals("alipay_qr", lastData("sdk.pay.qr").getString("pay_channel"));

        dialog.findViewById(MYXRes.id.myx_qrpay_close_iv).performClick();
        assertEquals("javascript:javaCallBack({\"func\":\"onPayResult\",\"state\":\"0\"})", payResult());
        assertTrue(url.endsWith("orderid=" + lastData("sdk.pay.check").getString("order_id")));
        assertFalse(dialog.isShowing());
        assertTrue(pay.isFinishing());
    }
}
