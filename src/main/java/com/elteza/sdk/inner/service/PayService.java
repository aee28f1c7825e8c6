package com.elteza.sdk.inner.service;

import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.base.PayParam;
import com.elteza.sdk.inner.net.HttpResultData;
import com.elteza.sdk.inner.net.HttpUtils;
import com.elteza.sdk.inner.platform.ControlCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's pay services: signed requests with the order in BaseInfo.payParam and the
 * current session. Blocking: call off the UI thread. Each returns the reply, or null when the
 * request fails.
 */
public class PayService {

    public HttpResultData getH5AliOrder(String payChannel) {
        return order("sdk.pay.alih5", payChannel);
    }

    public HttpResultData getWeChatH5Order(String payChannel) {
        return order("sdk.pay.wxh5", payChannel);
    }

    public HttpResultData getQROrder(String payChannel) {
        return order("sdk.pay.qr", payChannel);
    }

    /**
     * Asks whether the order was paid: state code 1 means paid.
     */
    public HttpResultData checkWXPayResult(String orderId) {
        try {
            JSONObject data = session();
            data.put("order_id", orderId);
            return HttpUtils.post("sdk.pay.check", data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a server order for payParam. A code-1 reply also sets the price to report and the VIP
     * notice flag, each null when the server leaves it out.
     */
    private HttpResultData order(String service, String payChannel) {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        PayParam payParam = baseInfo.payParam;
        JSONObject data;
        try {
            data = session();
            data.put("pay_channel", payChannel);
            data.put("price", payParam.getPrice());
            data.put("server_id", payParam.getServerID());
            data.put("server_name", payParam.getServerName());
            data.put("role_id", payParam.getRoleID());
            data.put("role_name", payParam.getRoleName());
            data.put("role_level", payParam.getRoleLevel());
            data.put("goods_name", payParam.getGoodsName());
            data.put("goods_id", payParam.getGoodsId());
            data.put("cp_order", payParam.getCpOrder());
            data.put("notify_url", payParam.getNotifyUrl());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        HttpResultData result = HttpUtils.post(service, data);
        if (result != null && result.state.getIntValue("code") == 1) {
            baseInfo.reportPrice = result.data.getString("report_price");
            baseInfo.drShow = result.data.getString("dr_show");
        }
        return result;
    }

    /**
     * The account and session the request is made for.
     */
    private JSONObject session() throws JSONException {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        JSONObject data = new JSONObject();
        data.put("username", baseInfo.login == null ? "" : baseInfo.login.getU());
        data.put("sessionid", baseInfo.gSessionId == null ? "" : baseInfo.gSessionId);
        data.put("udid", baseInfo.UUID);
        data.put("channel", baseInfo.gChannel);
        return data;
    }
}
