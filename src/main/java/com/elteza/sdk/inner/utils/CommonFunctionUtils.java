package com.elteza.sdk.inner.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elteza.sdk.inner.base.LoginInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class CommonFunctionUtils {

    private static final String SP_NAME = "myx_sdk";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_LOGIN_LIST = "login_list";

    /**
     * The channel from the marker file named prefix + channel among the app's assets, or "-10000"
     * when there is none.
     */
    public static String getLogicChannel(Context context, String prefix) {
        try {
            String[] names = context.getAssets().list("");
            if (names != null) {
                for (String name : names) {
                    if (name.startsWith(prefix) && name.length() > prefix.length()) {
                        return name.substring(prefix.length());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "-10000";
    }

    /**
     * A random id, made on the first call and kept for every later one.
     */
    public static String creatUUIDNew(Context context) {
        SPUtil sp = new SPUtil(context, SP_NAME);
        String uuid = sp.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    /**
     * The saved logins, oldest first; empty, never null, when none are saved.
     */
    public static ArrayList<LoginInfo> getLoginListFromSharePreferences(Context context) {
        String json = new SPUtil(context, SP_NAME).getString(KEY_LOGIN_LIST, "");
        ArrayList<LoginInfo> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            list.addAll(JSON.parseArray(json, LoginInfo.class));
        }
        return list;
    }

    public static void setLoginListToSharePreferences(Context context, ArrayList<LoginInfo> list) {
        new SPUtil(context, SP_NAME).putString(KEY_LOGIN_LIST, JSON.toJSONString(list));
    }

    /**
     * The sign the server checks: MD5 of service, app id, the data's text and the app key, in
     * that order.
     */
    public static String getSignString(String service, String appId, String appKey, JSONObject data) {
        return MD5.getMD5String(service + appId + data.toString() + appKey);
    }
}
