/*
 * Collects a name and an ID number, checks them locally, then posts them with the account name to
 * sdk.user.realname on a worker thread. A refused or failed request only toasts the server's msg,
 * or a network message, and leaves the form open for another try. On success, closeSDKUI runs, and
 * the answer's age and birthday go to ControlCenter's listener straight from the worker thread,
 * not posted to the main thread.
 */
package com.elteza.sdk.inner.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.net.HttpResultData;
import com.elteza.sdk.inner.net.HttpUtils;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.platform.ControlUI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name form (name, ID number). The server verifies the entry and answers the age and birth
 * date, handed to onIDVerification(age, yyyymmdd); closing the form unverified calls
 * onIDVerification().
 */
public class RealNameDialog extends FormDialog {

    public RealNameDialog(Context context) {
        super(context, "实名认证", "真实姓名", "身份证号码");
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ControlCenter.getInstance().listener.onIDVerification();
            }
        });
    }

    @Override
    protected void onSubmit() {
        final String name = text(0);
        final String idCard = text(1);
        // Emptiness is checked before length, so a blank name with a full ID gets the fill-in
        // message.
        if (name.isEmpty() || idCard.isEmpty()) {
            tell("请填写姓名和身份证号码");
            return;
        }
        // Only the length is checked here. Seventeen characters are refused, while any eighteen
        // characters go to the server.
        if (idCard.length() != 18) {
            tell("请输入18位身份证号码");
            return;
        }
        final BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("username", baseInfo.login.getU());
                    data.put("name", name);
                    data.put("idCard", idCard);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpResultData result = HttpUtils.post("sdk.user.realname", data);
                if (result == null || result.state.getIntValue("code") != 1) {
                    tell(result == null ? "网络异常，请重试" : result.state.getString("msg"));
                    // Returning here skips closeSDKUI, so the form stays up for a retry.
                    return;
                }
                ControlUI.getInstance().closeSDKUI();
                ControlCenter.getInstance().listener.onIDVerification(result.data.getIntValue("age"),
                        result.data.getString("birthday"));
            }
        }).start();
    }
}
