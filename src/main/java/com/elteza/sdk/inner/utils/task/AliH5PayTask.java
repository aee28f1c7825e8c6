/*
 * Runs the web-page payment flow for a PayActivity on background tasks. payOnAliH5 requests an
 * order and, if the payment app is found, opens H5Activity; checkH5AliPayResult later asks the
 * server for that order's outcome and reports it. Both pass their outcomes to ControlCenter, and
 * every failure path reports -3 with a message. State is shared through BaseInfo: the page URL,
 * order id, report price and drShow. The PayActivity flag raised after H5Activity starts is
 * lowered by the result check once it reads a reply, so the check is meant to follow the launch.
 */
package com.elteza.sdk.inner.utils.task;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.game.GameReportHelper;
import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.net.HttpResultData;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.platform.ControlUI;
import com.elteza.sdk.inner.service.PayService;
import com.elteza.sdk.inner.ui.Activity.H5Activity;
import com.elteza.sdk.inner.ui.Activity.PayActivity;
import com.elteza.sdk.inner.utils.Constants;

import java.util.List;

public class AliH5PayTask {
    private PayActivity mPayActivity;
    public BaseInfo baseInfo;
    /**
     * Set by checkAli only when an order reply has code 1, and never reset between calls.
     */
    private boolean hasAli = false;

    public AliH5PayTask(PayActivity mPayActivity) {
        this.baseInfo = ControlCenter.getInstance().getBaseInfo();
        this.mPayActivity = mPayActivity;
    }

    /**
     * Fetches a web-pay order on a background task. On a code-1 reply it stores pay_url in
     * baseInfo.H5Url and the order id in payParam before opening H5Activity, which reads them from
     * there. Any other code reports -3.
     */
    public void payOnAliH5(final String paychannel) {
        new TaskUtils(new TaskCallback() {
            @Override
            public HttpResultData onBackGroudTask() {
                Log.e("payOnAliH5","onBackGroudTask = " + paychannel);
                // Runs off the UI thread; the channel string goes to the order request unchanged.
                return new PayService().getH5AliOrder(paychannel);
            }

            @Override
            public void onPreTask() {}

            @Override
            public void OnPostTask(HttpResultData httpResultData) {
                // A null reply reports -3 without showing the pay-ended dialog, unlike the other
                // failure paths below.
                if (httpResultData == null) {
                    ControlCenter.getInstance().onResult(-3, "支付宝订单返回为空");
                    return;
                }
                // Any exception while reading or acting on the reply is caught below, shows the
                // pay-ended dialog and reports -3.
                try {
                    if (httpResultData.state.getInteger("code") == 1) {
                        // The app check comes after the order succeeds, so the URL and order id
                        // are stored even when the app is missing and the flow stops there.
                        hasAli = checkAli();
                        String url = httpResultData.data.getString("pay_url");
                        String order_id = httpResultData.data.getString("order_id");
                        Log.e("H5Alipay","url = " + url + ",order_id = " + order_id);
                        baseInfo.H5Url = url;
                        ControlCenter.getInstance().getBaseInfo().payParam.setOrderId(order_id);
                        if(!hasAli) {
                            mPayActivity.showPayEndedDialog();
                            Log.e("devlog","请安装支付宝进行支付");
                            ControlCenter.getInstance().onResult(-3, "请安装支付宝进行支付");
                        }else {
                            Intent mIntent = new Intent(mPayActivity, H5Activity.class);
                            mPayActivity.startActivity(mIntent);
                            // The flag is raised only after startActivity returns;
                            // checkH5AliPayResult lowers it again.
                            mPayActivity.setAliH5PayFlag(true);
                        }
                    } else {
                        mPayActivity.showPayEndedDialog();
                        ControlCenter.getInstance().onResult(-3, "支付宝下单失败");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    mPayActivity.showPayEndedDialog();
                    Log.e("devlog","Throwable");
                    ControlCenter.getInstance().onResult(-3, "启动支付宝支付出错");
                }
            }

            @Override
            public void OnUpdateProgress(int progress) {}
        }).execute();

    }

    /**
     * Asks PayService.checkWXPayResult for order_id's outcome, then calls
     * ControlCenter.onPayResult on code 1 or reports -3 otherwise. mGoodsName and mPrice are used
     * only for the optional purchase event.
     */
    public void checkH5AliPayResult(final String order_id, final String mGoodsName, final String mPrice) {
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
                    ControlCenter.getInstance().onResult(-3, "支付宝订单返回为空");
                    return;
                }
                // A non-empty baseInfo.reportPrice wins over mPrice, e.g. reportPrice "" with
                // mPrice "6" gives "6", while reportPrice "12" gives "12".
                String reportPrice;
                if(!TextUtils.isEmpty(baseInfo.reportPrice)) {
                    reportPrice = baseInfo.reportPrice;
                }else {
                    reportPrice = mPrice;
                }
                try {
                    int code = httpResultData.state.getInteger("code");
                    if (code==1) {
                        // The event is sent only for a price other than "0" with logging switched
                        // on. parseInt needs a whole number, so "6.00" throws, and the event is
                        // silently dropped without changing the payment result.
                        if(!reportPrice.equals("0") && Constants.OPEN_TT_APPLOG) {
                            try {
                                GameReportHelper.onEventPurchase("pay_success", mGoodsName, mGoodsName, 1, "alipay", "RMB", true, Integer.parseInt(reportPrice));
                            }catch (Exception e) {

                            }
                        }
                        ControlCenter.getInstance().onPayResult(order_id);
                        // Any drShow other than null or "0" starts the VIP loading step after the
                        // success is delivered.
                        if(baseInfo.drShow != null && !baseInfo.drShow.equals("0")){
                            ControlUI.getInstance().doLoadingVip();
                        }

                    } else {
                        if(!reportPrice.equals("0") && Constants.OPEN_TT_APPLOG) {
                            try {
                                GameReportHelper.onEventPurchase("pay_fail", mGoodsName, mGoodsName, 1, "alipay", "RMB", false, Integer.parseInt(reportPrice));
                            }catch (Exception e) {

                            }
                        }
                        ControlCenter.getInstance().onResult(-3, "支付宝支付失败");
                    }
                    // Reached for both success and failure codes; the catch below lowers the flag
                    // too.
                    mPayActivity.setAliH5PayFlag(false);
                } catch (Throwable e) {
                    e.printStackTrace();
                    if(!reportPrice.equals("0") && Constants.OPEN_TT_APPLOG) {
                        try {
                            GameReportHelper.onEventPurchase("pay_fail", mGoodsName, mGoodsName, 1, "alipay", "RMB", false, Integer.parseInt(reportPrice));
                        }catch (Exception e1) {

                        }
                    }
                    ControlCenter.getInstance().onResult(-3, "查询支付宝支付结果出错");
                    mPayActivity.setAliH5PayFlag(false);
                }
            }

            @Override
            public void OnUpdateProgress(int progress) {

            }
        }).execute();
    }

    /**
     * Compares the name of every installed package with one exact name and returns false when the
     * list is null or nothing matches.
     */
    private boolean checkAli() {
        PackageManager manager = mPayActivity.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        if (pkgList != null) {
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pI = pkgList.get(i);
                if (pI.packageName.equals("com.eg.android.AlipayGphone"))
                    return true;
            }
        }
        return false;
    }
}
