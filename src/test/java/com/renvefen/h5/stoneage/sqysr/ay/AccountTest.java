/*
 * Drives the game page's bridge under Robolectric against the test's SdkServer. It checks what
 * reaches the page, the server, the screen and the SDK listener. Each test starts the game, calls
 * a bridge method, then waits for an outcome: the last javaCallBack text, a recorded server
 * request, a toast, the latest dialog or a started activity. Forms are filled by finding EditTexts
 * in the dialog's view tree and clicking buttons by their text. The tests therefore depend on
 * FormDialog's field order and button labels.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elteza.sdk.MYXChannelListener;
import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.ui.dialog.BindPhoneDialog;
import com.elteza.sdk.inner.ui.dialog.RealNameDialog;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQRes;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQSpStore;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * Login, real-name, logout, role report, phone binding and share through the page's bridge.
 */
public class AccountTest extends GameTestBase {

    /**
     * Eighteen characters, so it passes RealNameDialog's length check. The expected age in
     * realNameGivesAgeAndNextLoginCarriesIt is counted from the birth date that test hard-codes
     * for it.
     */
    private static final String ID = "110101200001011234";

    /** The data of the last javaCallBack the page was given. */
    private static JSONObject call(MainActivity activity) {
        String url = lastCall(activity);
        // Keeps the text between the first '(' and the last ')', so a call shaped f({...}) parses
        // to the {...} object, and parentheses inside the data stay intact.
        return JSONObject.parseObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
    }

    private JSONObject request(String service) {
        // reduce keeps the last match, so a service requested more than once gives its newest
        // data. get throws when the service was never requested.
        return server.requests.stream().filter(r -> service.equals(r.getString("service")))
                .reduce((a, b) -> b).get().getJSONObject("data");
    }

    private static void toasted(String text) {
        // Only the latest toast is compared, so an older toast with the same text does not satisfy
        // the wait.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first in child order, so the inputs come out in the order FormDialog added them.
     */
    private static void collect(View view, List<EditText> inputs) {
        if (view instanceof EditText) {
            inputs.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), inputs);
            }
        }
    }

    /** Fills the SDK form on screen and presses 提交. */
    private static void submit(String... values) {
        List<EditText> inputs = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), inputs);
        for (int i = 0; i < values.length; i++) {
            // Values go to inputs by position; passing fewer values leaves the later fields as
            // they were.
            inputs.get(i).setText(values[i]);
        }
        press("提交");
    }

    private static void press(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches, and throws if the latest dialog has none.
        found.get(0).performClick();
    }

    /** Records the names of the listener's callbacks, still handing them to MainActivity. */
    private static List<String> recordCallbacks() {
        MYXChannelListener real = ControlCenter.getInstance().listener;
        List<String> names = new CopyOnWriteArrayList<>();
        // Swapped on ControlCenter itself, so the SDK's later calls pass through the proxy to the
        // real listener.
        ControlCenter.getInstance().listener = (MYXChannelListener) Proxy.newProxyInstance(
                MYXChannelListener.class.getClassLoader(), new Class<?>[]{MYXChannelListener.class}, (p, m, args) -> {
                    // "()" is added only for calls without arguments, so "onIDVerification()"
                    // tells the no-argument overload apart from onIDVerification(age, birthday).
                    // The list is copy-on-write because the SDK may call from worker threads, as
                    // RealNameDialog does.
                    names.add(m.getName() + (args == null ? "()" : ""));
                    return m.invoke(real, args);
                });
        return names;
    }

    private MainActivity loggedIn() {
        MainActivity activity = startGame();
        bridge(activity).login();
        idleUntil(() -> lastCall(activity).contains("loginSuccess"));
        return activity;
    }

    @Test
    public void loginSendsAccountAndSession() {
        MainActivity activity = loggedIn();
        BaseInfo info = ControlCenter.getInstance().baseInfo;
        JSONObject call = call(activity);
        assertEquals(info.login.getU(), call.getString("username"));
        assertEquals(info.gSessionId, call.getString("session"));
        assertFalse(call.getString("uid").isEmpty());
        assertEquals("", call.getString("age"));
    }

    @Test
    public void loginWithoutConsentWaitsForAgree() {
        MainActivity activity = startGame();
        // loginout clears the stored consent, so the next login has to wait for the privacy
        // dialog.
        bridge(activity).loginout();
        idleUntil(() -> lastCall(activity).contains("changeUserSuccess"));
        Dialog privacy = ShadowDialog.getLatestDialog();
        bridge(activity).login();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(lastCall(activity).contains("loginSuccess"));
        // While consent is missing, the login neither succeeds nor opens a second dialog.
        assertSame(privacy, ShadowDialog.getLatestDialog());
        privacy.findViewById(SQRes.id.privacy_yes_tv).performClick();
        idleUntil(() -> lastCall(activity).contains("loginSuccess"));
        // The login call made before agreeing ends in a single login request once the user agrees.
        assertEquals(1, server.requests.stream().filter(r -> "sdk.user.login".equals(r.getString("service"))).count());
    }

    @Test
    public void loginWithoutConsentShowsPrivacyDialog() {
        MainActivity activity = startGame();
        // Clears consent directly instead of going through loginout.
        new SQSpStore(activity).setHasAgreementPrivacy(false);
        bridge(activity).login();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(SQRes.id.privacy_yes_tv).performClick();
        idleUntil(() -> lastCall(activity).contains("loginSuccess"));
    }

    @Test
    public void loginRefusedIsTold() {
        // The server refuses the login. The expected toast is the server's message after a 登录失败：
        // prefix.
        server.services.put("sdk.user.login", data -> SdkServer.fail("账号已冻结"));
        MainActivity activity = startGame();
        bridge(activity).login();
        toasted("登录失败：账号已冻结");
        assertFalse(lastCall(activity).contains("loginSuccess"));
    }

    @Test
    public void realNameGivesAgeAndNextLoginCarriesIt() {
        MainActivity activity = loggedIn();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        Dialog form = ShadowDialog.getLatestDialog();
        // A blank name with a full ID must produce the fill-in toast.
        submit("", ID);
        toasted("请填写姓名和身份证号码");
        submit("张三", ID);
        idleUntil(() -> lastCall(activity).contains("IDVerifySuccess"));
        // Whole years from the birth date to today, so a birthday not yet reached this year counts
        // one year fewer.
        int age = Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears();
        assertEquals(age, call(activity).getIntValue("age"));
        assertFalse(form.isShowing());

        bridge(activity).login();
        // Waits for the second login request, since lastCall may still hold the first
        // loginSuccess.
        idleUntil(() -> server.requests.stream().filter(r -> "sdk.user.login".equals(r.getString("service"))).count() == 2
                && lastCall(activity).contains("loginSuccess"));
        // After verification, the login callback carries the age as a string; before it, as
        // loginSendsAccountAndSession checks, the age is empty.
        assertEquals(String.valueOf(age), call(activity).getString("age"));
    }

    @Test
    public void realNameShortIdIsToldAndFormStays() {
        loggedIn();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        // Seventeen characters, one short, so the request is never sent.
        submit("张三", ID.substring(1));
        toasted("请输入18位身份证号码");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(serverGot("sdk.user.realname"));
    }

    @Test
    public void closingRealNameFormReportsUnverified() {
        loggedIn();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        List<String> callbacks = recordCallbacks();
        // 关闭 cancels the form, which must produce only the no-argument callback.
        press("关闭");
        idleUntil(() -> !callbacks.isEmpty());
        assertEquals(List.of("onIDVerification()"), callbacks);
    }

    @Test
    public void loginoutClearsConsentAndShowsPrivacyDialog() {
        MainActivity activity = startGame();
        bridge(activity).loginout();
        idleUntil(() -> lastCall(activity).contains("changeUserSuccess"));
        assertFalse(new SQSpStore(activity).getHasAgreementPrivacy());
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(SQRes.id.privacy_yes_tv).performClick();
        // Agreeing reaches the page as PrivacyDialogClose and stores the consent again.
        idleUntil(() -> lastCall(activity).contains("PrivacyDialogClose"));
        assertTrue(new SQSpStore(activity).getHasAgreementPrivacy());
    }

    @Test
    public void upRoleReachesServerThenOnEnterGameResult() {
        MainActivity activity = startGame();
        List<String> callbacks = recordCallbacks();
        bridge(activity).upRole("{\"roleId\":\"r1\",\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleName\":\"石头\",\"roleLevel\":\"9\",\"vip\":\"2\"}");
        idleUntil(() -> callbacks.contains("onEnterGameResult()"));
        JSONObject role = request("sdk.game.enterrole");
        assertEquals("r1", role.getString("roleId"));
        // The bridge's serverId arrives at the server as zoneId.
        assertEquals("s1", role.getString("zoneId"));
        assertEquals("石头", role.getString("roleName"));
    }

    @Test
    public void bindingPhoneTellsShortNumberThenBinds() {
        MainActivity activity = startGame();
        bridge(activity).bindingPhone();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        // Ten digits: refused locally with a toast, and the form is left open.
        submit("1380013800");
        toasted("请输入11位手机号码");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        submit("13800138000");
        idleUntil(() -> lastCall(activity).contains("onBindSuccess"));
        assertEquals("13800138000", request("sdk.user.bindphone").getString("phone"));
        // Once the bind succeeds, the form is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closingBindingFormSendsOnBindFail() {
        MainActivity activity = startGame();
        bridge(activity).bindingPhone();
        press("关闭");
        idleUntil(() -> lastCall(activity).contains("onBindFail"));
        // Closing the form fails the binding without contacting the server.
        assertFalse(serverGot("sdk.user.bindphone"));
    }

    @Test
    public void shareAimsQqOrWechatWithUrlOrImage() throws Exception {
        MainActivity activity = startGame();
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Both apps must be known to the package manager; otherwise sharing toasts that the
            // app is missing, as shareToMissingAppIsToldAndStartsNothing shows.
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        bridge(activity).shareMessage("{\"type\":\"qq\",\"url\":\"https://game.example/a.png\"}");
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // A url share sends the link as plain text to the chosen app's package.
        assertEquals("https://game.example/a.png", qq.getStringExtra(Intent.EXTRA_TEXT));

        byte[] image = {1, 2, 3};
        bridge(activity).shareMessage("{\"type\":\"wx\",\"base64Image\":\"" + Base64.encodeToString(image, Base64.NO_WRAP) + "\"}");
        Intent wx = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getPackage());
        Uri uri = wx.getParcelableExtra(Intent.EXTRA_STREAM);
        // An image share decodes the base64 into content that can be read back, byte for byte,
        // through the intent's stream URI.
        assertArrayEquals(image, activity.getContentResolver().openInputStream(uri).readAllBytes());

        bridge(activity).shareMessage("{\"type\":\"wb\",\"url\":\"https://game.example/a.png\"}");
        // An unknown type starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareToMissingAppIsToldAndStartsNothing() {
        MainActivity activity = startGame();
        bridge(activity).shareMessage("{\"type\":\"wx\",\"url\":\"https://game.example/a.png\"}");
        toasted("微信未安装");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
