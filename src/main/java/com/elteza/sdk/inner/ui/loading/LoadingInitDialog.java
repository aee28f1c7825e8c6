/*
 * Runs SDK initialization behind a loading dialog, starting when the dialog is created. It first
 * checks the channel and the arguments, reporting any failure with errorMsg through
 * ControlCenter.onResult(-1, ...). A background thread then fills the shared BaseInfo and InitInfo
 * with the app id and key, a device identifier, stored logins and device details. It reports
 * success to the caller before sending an init request to the SDK server. The server's reply only
 * sets ControlCenter.activeLv and, when no login is saved locally and the code is 1, saves the
 * returned username as the single stored login.
 */
package com.elteza.sdk.inner.ui.loading;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.base.InitInfo;
import com.elteza.sdk.inner.base.LoginInfo;
import com.elteza.sdk.inner.log.LogUtil;
import com.elteza.sdk.inner.net.HttpResultData;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.platform.ControlUI;
import com.elteza.sdk.inner.ui.uiState;
import com.elteza.sdk.inner.utils.CommonFunctionUtils;
import com.elteza.sdk.inner.utils.Constants;
import com.elteza.sdk.inner.utils.MD5;
import com.elteza.sdk.inner.utils.SPUtil;

import java.util.ArrayList;
import java.util.Random;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingInitDialog extends LoadingBase {

    /**
     * 初始化成功
     */
    private final int INIT_SUCCESS = 1;

    /**
     * 初始化失败
     */
    private final int INIT_FAIL = 2;

    private final int PER_CAMERA = 3;

    private Context mContext;
    private String appId;
    private String appKey;
    /**
     * Set just before each failure exit, because exitInit's failure branch passes it to onResult.
     */
    private String errorMsg;

    private InitInfo instance;
    private BaseInfo baseInfo;

    public LoadingInitDialog(BaseInfo info, Context mContext, String appId, String appKey) {

        super(mContext, "   青岚互娱", "正在初始化...");
        this.baseInfo = info;
        this.mContext = mContext;
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization begins when the dialog is created, not in the constructor, so it runs
        // only once the dialog is shown.
        startInitThread(mContext, appId, appKey);
    }



    /**
     * Any flag other than INIT_SUCCESS takes the failure path. The SDK UI is closed first in both
     * cases.
     */
    private void exitInit(int flag, BaseInfo baseInfo) {
        ControlUI.getInstance().closeSDKUI();
        switch (flag) {

            case INIT_SUCCESS: {
                // Failure paths pass null, and a null here also keeps the BaseInfo already held by
                // ControlCenter.
                if (baseInfo != null) {
                    ControlCenter.getInstance().baseInfo = baseInfo;
                }
                // The SDK is marked initialized before the caller is notified through onInit.
                ControlCenter.getInstance().setInitOK();
                // 通知接入方初始化完成
                ControlCenter.getInstance().onInit();
                break;
            }
            default: {
                // 向接入方返回初始化失败及错误信息
                ControlCenter.getInstance().onResult(-1, errorMsg);
                break;
            }
        }
    }

    private String getChannel(Context mContext) {
        // The value "-10000" is treated as failure by startInitThread.
        return CommonFunctionUtils.getLogicChannel(mContext, "u8channel_");
    }


    public void startInitThread(final Context context, final String appId, final String appKey) {


        Log.e("startInitThread", "startInitThread");
        baseInfo.gChannel = getChannel(context);
        // The channel is checked before the arguments, so a channel failure reports its own
        // message even if appId or appKey is empty.
        if (baseInfo.gChannel.equalsIgnoreCase("-10000")) {
            errorMsg = "获取渠道channel失败";
            exitInit(INIT_FAIL, null);
            return;
        }

        // 初始化逻辑
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            errorMsg = "参数不能为空";
            exitInit(INIT_FAIL, null);
            return;
        }

        // The rest runs on a new thread because the request below uses OkHttp's blocking
        // execute().
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("Thread", "Thread");

                baseInfo.gAppId = appId;
                baseInfo.gAppKey = appKey;




                // The device identifier is a prefix, a dash and this generated value, e.g. OAID
                // "abc" and generated "x1" give "abc-x1". Without an OAID, ANDROID_ID is the
                // prefix.
                String strCreateUUID = CommonFunctionUtils.creatUUIDNew(context);
                if (TextUtils.isEmpty(baseInfo.OAID)) {
                    // 没有 OAID 时用 android_id 拼接
                    String strAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    baseInfo.UUID = strAndroidID + "-" + strCreateUUID;
                } else {

                    baseInfo.UUID = baseInfo.OAID + "-" + strCreateUUID;
                }

                uiState.adapterScreen(mContext);
                baseInfo.loginList = CommonFunctionUtils
                        .getLoginListFromSharePreferences(mContext);

                // The last entry of the stored login list becomes the current login.
                if (baseInfo.loginList != null && baseInfo.loginList.size() > 0) {
                    baseInfo.login = baseInfo.loginList.get(baseInfo.loginList.size() - 1);
                }

                // Clears any session from an earlier run.
                baseInfo.gSessionId = null;

                int sdkVersion = Build.VERSION.SDK_INT;
                String androidVersion = Build.VERSION.RELEASE;
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;

                instance = InitInfo.getInstance();
                // 安卓版本赋值
                instance.setAndroidVersion(androidVersion);

                // 厂商赋值
                instance.setManufacturer(manufacturer);

                // 手机型号赋值
                instance.setModel(model);

                showFixTime();
                // Success is reported before the server request, so the caller's onInit does not
                // wait for the network and no server reply can turn it into a failure.
                exitInit(INIT_SUCCESS, baseInfo);


                String AppKey = baseInfo.gAppKey;
                String AppId = baseInfo.gAppId;


                String channel = baseInfo.gChannel;
                Log.e("uuid1", baseInfo.UUID);
                String udid;
                if (TextUtils.isEmpty(baseInfo.UUID)) {
                    // UUID 为空时使用本地缓存的随机标识
                    Log.e("tag", "UUID null");
                    // Fallback identifier kept in the "common" preferences under "imeiCode", so
                    // later runs reuse the same value.
                    SPUtil sp = new SPUtil(ControlCenter.getInstance().mContext,"common");
                    String imeiCode = sp.getString("imeiCode","");
                    if (TextUtils.isEmpty(imeiCode))
                    {
                        Log.e("tag", " imeiCode null");
                        Random random = new Random();
                        long time = System.currentTimeMillis();
                        int num = random.nextInt();
                        // time + num is added as numbers before the conversion to a string, e.g.
                        // time 1000 and num 5 hash "1005".
                        imeiCode = MD5.getMD5String(time+num+"");
                        sp.putString("imeiCode",imeiCode);
                        Log.e("imeiCode", imeiCode);
                    }else{
                        Log.e("tag", " imeiCode not null");
                    }
                    udid = imeiCode;
                } else {
                    Log.e("tag", "UUID not null");
                    udid = baseInfo.UUID;
                }

                JSONObject data = new JSONObject();
                try {
                    // A missing channel id is sent as an empty string rather than omitted.
                    if (instance.getChannel_ID() == null) {
                        data.put("decryptChannel", "");
                    } else {
                        data.put("decryptChannel", instance.getChannel_ID());
                    }
                    data.put("unDecryptChannel", instance.getLogicChannel());
                    data.put("androidVersion", instance.getAndroidVersion());
                    data.put("manufacturer", instance.getManufacturer());
                    data.put("phoneModel", instance.getModel());
                    data.put("oldChannel", instance.getU8OldChannel());
                    data.put("channel", channel);
                    data.put("udid", udid);
                    // Appending "" sends "null" when UserAgent is null.
                    data.put("uagent", baseInfo.UserAgent + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Signed with the same service name that is sent as the form's service field, so
                // the two must stay in step.
                String sign = CommonFunctionUtils.getSignString("sdk.game.initsdk", AppId, AppKey, data);
                LogUtil.i("SIGN", "getResult: " + sign + ",data = " + data);

                //向服务器发出init请求
                HttpResultData result = new HttpResultData();
                try {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = new FormBody.Builder()
                            .add("service", "sdk.game.initsdk")
                            .add("appid", AppId)
                            .add("data", data.toString())
                            .add("sign", sign)
                            .build();

                    Request request = new Request.Builder()
                            .url(Constants.SDK_URL)
                            .post(body).build();
                    Call call = client.newCall(request);
                    okhttp3.Response response = call.execute();
                    // The body is parsed with fastjson, while the request data above was built
                    // with org.json.
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response.body().string());

                    // An empty body parses to null.
                    result.state = jsonObject == null ? null : jsonObject.getJSONObject("state");
                    result.data = jsonObject == null ? null : jsonObject.getJSONObject("data");
                    Log.i("notifyInitSDK2231", "notifyInitSDK: " + jsonObject);

                    // An empty body gives 0, so neither branch below that needs code 1 is taken.
                    int responseId = jsonObject == null ? 0 : result.state.getInteger("code");
                    // activeLv records the result: "#1" for an empty body, "#2" for code 1, "#4"
                    // plus the response for other codes, and "#3" plus the exception on failure.
                    if (jsonObject == null) {
                        if (Constants.OPEN_TT_APPLOG){
                            JSONObject exceptionData = new JSONObject();
                            exceptionData.put("#1","response is null");
                            AppLog.onEventV3("request", exceptionData);
                        }
                        ControlCenter.activeLv = "#1";
                    } else if (responseId == 1) {
                        if (Constants.OPEN_TT_APPLOG){
                            JSONObject exceptionData = new JSONObject();
                            exceptionData.put("#2","response is ok");
                            AppLog.onEventV3("request", exceptionData);
                        }
                        ControlCenter.activeLv = "#2";
                    } else {
                        if (Constants.OPEN_TT_APPLOG){
                            JSONObject exceptionData = new JSONObject();
                            exceptionData.put("#4","response has problem:"+jsonObject.toString());
                            AppLog.onEventV3("request", exceptionData);
                        }
                        ControlCenter.activeLv = "#4"+jsonObject.toString();
                    }
                    // This re-reads saved logins from preferences rather than using
                    // baseInfo.loginList. If any login exists, the thread stops after activeLv is
                    // set, so the server username is used only for the first login.
                    ArrayList<LoginInfo> loginlist =
                            CommonFunctionUtils.getLoginListFromSharePreferences(ControlCenter.getInstance().getmContext());
                    if (loginlist.size() != 0) {
                        Log.i("loginlist.size()", "loginlist.size(): " + loginlist.size());
                        return;
                    }

                    if (responseId == 1) {
                        String username = result.data.getString("username");
                        if (!TextUtils.isEmpty(username)) {
                            // The saved login has an empty password.
                            String password = "";

                            LoginInfo loginInfo = new LoginInfo();
                            loginInfo.setU(username);
                            loginInfo.setP(password);

                            ArrayList<LoginInfo> loginList = new ArrayList<>();

                            loginList.add(loginInfo);
                            // Replaces the whole stored list with this single entry, and it also
                            // becomes the current login.
                            CommonFunctionUtils.setLoginListToSharePreferences(ControlCenter.getInstance().getmContext(), loginList);

                            baseInfo.login = loginInfo;
                        }
                    }

                }
                catch (Exception e)
                {
                    // Any exception from the request, the parsing or the storage ends up here; the
                    // caller has already been told initialization succeeded.
                    e.printStackTrace();
                    Log.e("e: ",e.toString());
                    if (Constants.OPEN_TT_APPLOG){
                        JSONObject exceptionData = new JSONObject();
                        try {
                            exceptionData.put("#3","request error:"+e.toString());
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                        AppLog.onEventV3("request", exceptionData);
                    }
                    // activeLv becomes "#3" followed by the exception text.
                    ControlCenter.activeLv ="#3"+ e.toString();

                }
            }
        }).start();
    }
}
