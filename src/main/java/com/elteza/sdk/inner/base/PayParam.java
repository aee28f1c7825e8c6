package com.elteza.sdk.inner.base;

/**
 * The order being paid.
 */
public class PayParam {

    private String price;
    private String orderId;

    public String getPrice() {
        return price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
