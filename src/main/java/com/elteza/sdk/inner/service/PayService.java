package com.elteza.sdk.inner.service;

import com.elteza.sdk.inner.net.HttpResultData;

/**
 * The SDK server's pay services.
 */
public class PayService {

    public HttpResultData getH5AliOrder(String payChannel) {
        return null;
    }

    public HttpResultData getWeChatH5Order(String payChannel) {
        return null;
    }

    public HttpResultData getQROrder(String payChannel) {
        return null;
    }

    public HttpResultData checkWXPayResult(String orderId) {
        return null;
    }
}
