/*
 * Drives MainActivity through startGame and its JavaScript bridge, checking what the WebView
 * loads, which requests reach the local SdkServer, and how the back key, dialogs and SDK notices
 * behave. Each test starts from the fresh SDK state and server that GameTestBase supplies. Results
 * on the page side are read as the last javascript:javaCallBack URL the WebView loaded.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.alibaba.fastjson.JSONObject;
import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQRes;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends GameTestBase {

    @Test
    public void gamePageLoadsChannelAddressWithBridge() {
        MainActivity activity = startGame();
        String url = lastCall(activity);
        // The channel name appears in both pf and td_channelid; only the prefix up to v= is
        // checked, so whatever follows it may vary.
        assertTrue(url, url.startsWith("https://cdn.game.example/stoneage_feeling_release/index_android_xmwsqcs_https.html"
                + "?os=x5_android&pf=xmwandroidsqcs&td_channelid=xmwandroidsqcs&client_version=1&v="));
        assertTrue(bridge(activity) != null);
        // Mixed content must be refused, so an http resource inside the https page is not loaded.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.mWebView.getSettings().getMixedContentMode());
    }

    @Test
    public void sdkInitRegistersDeviceAndSavesServerAccount() {
        startGame();
        assertTrue(serverGot("sdk.game.initsdk"));
        // The first request is initsdk. Its udid must end with the second dash-separated group of
        // the SDK's UUID; for example, a UUID aaaa-bbbb-cccc gives a udid ending in -bbbb.
        String udid = server.requests.get(0).getJSONObject("data").getString("udid");
        assertTrue(udid, udid.endsWith("-" + ControlCenter.getInstance().baseInfo.UUID.split("-")[1]));
        String username = ControlCenter.getInstance().baseInfo.login.getU();
        // The username the server issues is expected to start with myx.
        assertTrue(username.startsWith("myx"));

        // A restart takes the saved account.
        ControlCenter.getInstance().baseInfo = new BaseInfo();
        startGame();
        assertEquals(username, ControlCenter.getInstance().baseInfo.login.getU());
    }

    @Test
    public void regsuccessHidesLoadingLayersAndSendsInitSuccess() {
        MainActivity activity = startGame();
        bridge(activity).regsuccess();
        // The callback reaches the page through the main looper, hence the wait; imageView2 must
        // no longer be shown once init succeeds.
        idleUntil(() -> lastCall(activity).contains("initSuccess"));
        assertEquals("javascript:javaCallBack({\"func\":\"initSuccess\"})", lastCall(activity));
        assertFalse(activity.findViewById(SQRes.id.imageView2).isShown());

        // A second regsuccess still sends its own sdk.game.event, making two in total, and the
        // page's last call remains initSuccess.
        bridge(activity).regsuccess();
        idleUntil(() -> server.requests.stream().filter(r -> "sdk.game.event".equals(r.getString("service"))).count() == 2);
        assertEquals("javascript:javaCallBack({\"func\":\"initSuccess\"})", lastCall(activity));
    }

    @Test
    public void sdkToBrowserStartsBrowsableView() {
        MainActivity activity = startGame();
        bridge(activity).sdkToBrowser("https://www.game.example/notice");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://www.game.example/notice", intent.getDataString());
    }

    @Test
    public void backBeforeInitSuccessFinishesAfter300ms() {
        MainActivity activity = startGame();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After 299 ms the delayed finish has not run; one more millisecond reaches exactly 300 ms
        // and runs it, so the delay is pinned to the millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterInitSuccessAsksSdkExitPrompt() {
        MainActivity activity = startGame();
        bridge(activity).regsuccess();
        shadowOf(Looper.getMainLooper()).idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageEventsReachServer() {
        MainActivity activity = startGame();
        bridge(activity).sdkEvent("role_create", "{\"level\":1}");
        bridge(activity).sdkEvent("{\"step\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        // The two-argument sdkEvent sends its first argument as the event name. The one-argument
        // form is sent as event game_event, with the JSON string as event_data.
        idleUntil(() -> events().contains("role_create") && events().contains("game_event"));
        JSONObject gameEvent = server.requests.stream()
                .filter(r -> "game_event".equals(r.getJSONObject("data").getString("event")))
                .findFirst().get().getJSONObject("data");
        assertEquals("{\"step\":2}", gameEvent.getString("event_data"));
    }

    private List<String> events() {
        // Lists the event names of all sdk.game.event requests, in the order they arrived.
        return server.requests.stream().filter(r -> "sdk.game.event".equals(r.getString("service")))
                .map(r -> r.getJSONObject("data").getString("event")).collect(Collectors.toList());
    }

    @Test
    public void sdkNoticeIsToasted() {
        startGame();
        // A result with code -2 and a message reaches the user as a toast carrying that message.
        ControlCenter.getInstance().onResult(-2, "请先安装微信客户端");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
