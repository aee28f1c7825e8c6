/*
 * Runs the QR-code payment flow for a PayActivity on background tasks. payOnAliQR requests an
 * order and asks the activity to show a QR dialog; checkQRAliPayResult later asks the server for
 * that order's outcome. The two share data through BaseInfo: the QR URL, QR string, order id and
 * report price. Every failure reaches ControlCenter.onResult with -3 and a message. Unlike the web
 * flow, it makes no installed-app check and never sets or clears a PayActivity flag.
 */
package com.elteza.sdk.inner.utils.task;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.game.GameReportHelper;
import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.net.HttpResultData;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.platform.ControlUI;
import com.elteza.sdk.inner.service.PayService;
import com.elteza.sdk.inner.ui.Activity.PayActivity;
import com.elteza.sdk.inner.utils.Constants;

public class AliQRPayTask {
    private PayActivity mPayActivity;
    public BaseInfo baseInfo;

    public AliQRPayTask(PayActivity mPayActivity) {
        this.baseInfo = ControlCenter.getInstance().getBaseInfo();
        this.mPayActivity = mPayActivity;
    }

    /**
     * On a code-1 reply it stores the URL, the optional qrstr and the order id before showing the
     * QR dialog, which reads them from baseInfo. Any other code reports -3.
     */
    public void payOnAliQR(final String payChannel) {
        new TaskUtils(new TaskCallback() {
            @Override
            public HttpResultData onBackGroudTask() {
                Log.e("payOnAliQR","onBackGroudTask = " + payChannel);
                // Runs off the UI thread; payChannel goes to getQROrder unchanged.
                return new PayService().getQROrder(payChannel);
            }

            @Override
            public void onPreTask() {}

            @Override
            public void OnPostTask(HttpResultData httpResultData) {
                // A null reply reports -3 and leaves the QR fields in baseInfo as any earlier
                // order set them.
                if (httpResultData == null) {
                    ControlCenter.getInstance().onResult(-3, "支付订单返回为空");
                    return;
                }
                try {
                    if (httpResultData.state.getInteger("code") == 1) {
                        String url = httpResultData.data.getString("pay_url");
                        String order_id = httpResultData.data.getString("order_id");
                        // qrstr is optional: when the key is absent an empty string is stored, so
                        // a value from a previous order is overwritten rather than kept.
                        String QRStr = "";
                        if(httpResultData.data.containsKey("qrstr")) {
                            QRStr = httpResultData.data.getString("qrstr");
                        }
                        Log.e("QRAlipay","url = " + url  + ",order_id = " + order_id +" qrstr= " + QRStr);
                        baseInfo.QRStr = QRStr;
                        baseInfo.QRUrl = url;
                        ControlCenter.getInstance().getBaseInfo().payParam.setOrderId(order_id);
                        mPayActivity.showQRPayDialog();
                    } else {
                        // Failure codes show no dialog and only report -3; the catch does the same
                        // for any exception while reading the reply.
                        ControlCenter.getInstance().onResult(-3, "扫码下单失败");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e("devlog","Throwable");
                    ControlCenter.getInstance().onResult(-3, "扫码支付出错");
                }
            }

            @Override
            public void OnUpdateProgress(int progress) {}
        }).execute();
    }

    /**
     * Checks order_id's outcome with PayService.checkWXPayResult and reports to ControlCenter:
     * onPayResult on code 1, otherwise -3. The goods name and price feed only the optional
     * purchase event.
     */
    public void checkQRAliPayResult(final String order_id,final String mGoodsName,final String mPrice){
        new TaskUtils(new TaskCallback() {
            @Override
            public HttpResultData onBackGroudTask() {
                return new PayService().checkWXPayResult(order_id);
            }

            @Override
            public void onPreTask() {
            }

            @Override
            public void OnPostTask(HttpResultData httpResultData) {
                if (httpResultData == null) {
                    ControlCenter.getInstance().onResult(-3, "订单返回为空");
                    return;
                }
                // A non-empty baseInfo.reportPrice takes precedence over mPrice, e.g. reportPrice
                // "30" with mPrice "6" reports 30.
                String reportPrice;
                if(!TextUtils.isEmpty(baseInfo.reportPrice)) {
                    reportPrice = baseInfo.reportPrice;
                }else {
                    reportPrice = mPrice;
                }
                try {
                    int code =httpResultData.state.getInteger("code");
                    if (code == 1) {
                        // The success event is skipped for a price of "0". A price that is not a
                        // whole number, such as "6.5", makes parseInt throw, and the event is
                        // dropped silently.
                        if(!reportPrice.equals("0") && Constants.OPEN_TT_APPLOG) {
                            try {
                                GameReportHelper.onEventPurchase("pay_success", mGoodsName, mGoodsName, 1, "alipay", "RMB", true, Integer.parseInt(reportPrice));
                            }catch (Exception e) {
                            }
                        }
                        ControlCenter.getInstance().onPayResult(order_id);
                        // Any drShow other than null or "0" triggers the VIP loading step after
                        // the payment result is delivered.
                        if(baseInfo.drShow != null && !baseInfo.drShow.equals("0")){
                            ControlUI.getInstance().doLoadingVip();
                        }

                    } else {
                        // The failure event checks only the logging switch, so a "0" price is
                        // still sent here, with an amount of 0.
                        if(Constants.OPEN_TT_APPLOG) {
                            try {
                                GameReportHelper.onEventPurchase("pay_fail", mGoodsName, mGoodsName, 1, "alipay", "RMB", false, Integer.parseInt(reportPrice));
                            }catch (Exception e) {
                            }
                        }
                        ControlCenter.getInstance().onResult(-3, "支付失败");
                    }
                } catch (Throwable e) {
                    // Any exception while reading the reply sends the failure event when logging
                    // is on, then reports -3.
                    e.printStackTrace();
                    if(Constants.OPEN_TT_APPLOG) {
                        try {
                            GameReportHelper.onEventPurchase("pay_fail", mGoodsName, mGoodsName, 1, "alipay", "RMB", false, Integer.parseInt(reportPrice));
                        }catch (Exception e1) {
                        }
                    }
                    ControlCenter.getInstance().onResult(-3, "查询支付结果出错");

                }
            }

            @Override
            public void OnUpdateProgress(int progress) {
            }
        }).execute();
    }
}
