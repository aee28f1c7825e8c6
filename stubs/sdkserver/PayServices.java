package sdkserver;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's pay services. Billing is not rebuilt: an order service answers a new order id and
 * a pay page on the stand-in (and a QR string for the QR ways); the result check answers unpaid for
 * every order.
 */
class PayServices {

    /**
     * The pay page served at /pay: the QR string from the dialog's bridge and a paid button that
     * calls the bridge's onQrPaySuccess. It bills nothing.
     */
    static final String PAGE = "<html><head><meta charset=\"utf-8\"></head><body>"
            + "<p>支付测试页（不扣费）</p><p id=\"qr\"></p>"
            + "<button onclick=\"window.android_qrpay && android_qrpay.onQrPaySuccess()\">我已支付</button>"
            + "<script>if (window.android_qrpay) document.getElementById('qr').innerText = android_qrpay.getQRurl();</script>"
            + "</body></html>";

    private static final AtomicInteger orders = new AtomicInteger(1000);

    static void register(SdkServer server) {
        server.services.put("sdk.pay.alih5", data -> order(server, data, false));
        server.services.put("sdk.pay.wxh5", data -> order(server, data, false));
        server.services.put("sdk.pay.qr", data -> order(server, data, true));
        server.services.put("sdk.pay.check", data -> SdkServer.fail("订单未支付"));
    }

    private static JSONObject order(SdkServer server, JSONObject data, boolean qr) {
        String username = data.getString("username");
        if (username == null || username.isEmpty()) {
            return SdkServer.fail("请先登录");
        }
        String orderId = "MYX" + orders.incrementAndGet();
        JSONObject answer = new JSONObject();
        answer.put("order_id", orderId);
        if (qr) {
            // The QR dialog appends ?appid=…&orderid=… itself.
            answer.put("pay_url", server.url("/pay"));
            answer.put("qrstr", "myxpay://" + data.getString("pay_channel") + "/" + orderId);
        } else {
            answer.put("pay_url", server.url("/pay?orderid=" + orderId));
        }
        return SdkServer.ok(answer);
    }
}
