package com.elteza.sdk.inner.base;

import java.util.ArrayList;

/**
 * The SDK's shared state for the running game.
 */
public class BaseInfo {

    public String gAppId;
    public String gAppKey;
    public String gChannel;
    public String gSessionId;
    public String OAID = "";
    public String UUID;
    public String UserAgent;

    public ArrayList<LoginInfo> loginList;
    /**
     * The current account, saved on this device.
     */
    public LoginInfo login;

    public PayParam payParam;
    public String H5Url;
    public String QRUrl;
    public String QRStr;
    public String reportPrice;
    public String drShow;
}
