/*
 * Sends one service call as a form POST carrying the service name, the app id, the data JSON and a
 * signature over them, then splits the reply's JSON into state and data. The app id and key come
 * from the shared BaseInfo, so init must set them first.
 */
package com.elteza.sdk.inner.net;

import com.alibaba.fastjson.JSONObject;
import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.log.LogUtil;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.utils.CommonFunctionUtils;
import com.elteza.sdk.inner.utils.Constants;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signed form POSTs to the SDK server, made the way init makes its own. Blocking: call off the UI
 * thread.
 */
public class HttpUtils {

    /**
     * Returns the server's reply, or null when the request or its reading fails.
     */
    public static HttpResultData post(String service, org.json.JSONObject data) {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        try {
            // The signature covers the service, app id, key and data. The key itself is only used
            // for signing and is never sent as a field.
            String sign = CommonFunctionUtils.getSignString(service, baseInfo.gAppId, baseInfo.gAppKey, data);
            FormBody body = new FormBody.Builder()
                    .add("service", service)
                    .add("appid", baseInfo.gAppId)
                    .add("data", data.toString())
                    .add("sign", sign)
                    .build();
            Request request = new Request.Builder().url(Constants.SDK_URL).post(body).build();
            // A new OkHttpClient is created for each call. execute blocks until the reply arrives,
            // and try-with-resources closes the response.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // The body is parsed whatever the HTTP status; a body that is not JSON throws and
                // ends in the null return.
                JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                LogUtil.i("HttpUtils", service + ": " + jsonObject);
                HttpResultData result = new HttpResultData();
                result.state = jsonObject.getJSONObject("state");
                result.data = jsonObject.getJSONObject("data");
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
