/*
 * Collects an 11-digit phone number in a one-field FormDialog and posts it, with the signed-in
 * account and session, to the sdk.user.bindphone service on a worker thread. The outcome goes to
 * the MyxBindingListener given at construction. A badly formed number is only toasted, and the
 * form stays open. A sent request, whatever its answer, ends on the main thread: ControlUI's
 * closeSDKUI runs first, then exactly one listener method. Cancelling the form reports failure
 * through the cancel listener instead, without any request.
 */
package com.elteza.sdk.inner.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;

import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.net.HttpResultData;
import com.elteza.sdk.inner.net.HttpUtils;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.platform.ControlUI;
import com.elteza.sdk.inner.platform.MyxBindingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone binding form. The server binds the number → onBindSuccess; a refusal or closing the
 * form → onBindFail. Both come on the UI thread.
 */
public class BindPhoneDialog extends FormDialog {

    private final MyxBindingListener listener;

    public BindPhoneDialog(Context context, final MyxBindingListener listener) {
        super(context, "绑定手机", "手机号码");
        this.listener = listener;
        // Cancelling, by 关闭 or the back key, is the only path that reports failure without
        // contacting the server.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onBindFail();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FormDialog.onCreate creates the EditTexts, so the input type can only be set after the
        // super call.
        fields[0].setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void onSubmit() {
        final String phone = text(0);
        // The whole trimmed text must be exactly eleven digits. For example, "1380013800" has ten,
        // so it is refused with a toast and nothing is sent.
        if (!phone.matches("\\d{11}")) {
            tell("请输入11位手机号码");
            return;
        }
        final BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    // With no login, the username goes as an empty string.
                    data.put("username", baseInfo.login == null ? "" : baseInfo.login.getU());
                    data.put("session", baseInfo.gSessionId);
                    data.put("phone", phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpResultData result = HttpUtils.post("sdk.user.bindphone", data);
                // Only a code of 1 counts as bound. No answer at all also counts as a failure.
                final boolean bound = result != null && result.state.getIntValue("code") == 1;
                if (!bound) {
                    tell(result == null ? "网络异常，请重试" : result.state.getString("msg"));
                }
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().closeSDKUI();
                        if (bound) {
                            listener.onBindSuccess();
                        } else {
                            listener.onBindFail();
                        }
                    }
                });
            }
        }).start();
    }
}
