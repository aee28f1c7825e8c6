package com.elteza.sdk.inner.net;

import com.alibaba.fastjson.JSONObject;

/**
 * A reply of the SDK server: state holds code and msg, data the payload.
 */
public class HttpResultData {

    public JSONObject state;
    public JSONObject data;
}
