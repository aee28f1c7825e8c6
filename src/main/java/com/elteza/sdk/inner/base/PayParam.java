/*
 * Holds one order from wdPay. The constructor fixes every field the game supplied, and PayService
 * sends them when it creates a server order. Only orderId changes later: it is null until a pay
 * task stores the server's id, which PayActivity then passes to the result checks.
 */
package com.elteza.sdk.inner.base;

/**
 * The order being paid: what the game asked for, and the server's order id once one is issued.
 */
public class PayParam {

    private String price;
    private String serverName;
    private String serverID;
    private String roleName;
    private String roleID;
    private String roleLevel;
    private String goodsName;
    /**
     * The only numeric field; PayService puts it into the request as a number, not a string.
     */
    private int goodsId;
    private String cpOrder;
    private String notifyUrl;
    /**
     * Null until set; checks run before that would ask about a null order id.
     */
    private String orderId;

    /**
     * All parameters except goodsId are Strings, so swapping two of them still compiles. Keep the
     * same order as wdPay passes them.
     */
    public PayParam(String price, String serverName, String serverID, String roleName, String roleID,
                    String roleLevel, String goodsName, int goodsId, String cpOrder, String notifyUrl) {
        this.price = price;
        this.serverName = serverName;
        this.serverID = serverID;
        this.roleName = roleName;
        this.roleID = roleID;
        this.roleLevel = roleLevel;
        this.goodsName = goodsName;
        this.goodsId = goodsId;
        this.cpOrder = cpOrder;
        this.notifyUrl = notifyUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * The only setter, because this is the one field the server fills in after construction.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
