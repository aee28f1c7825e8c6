/*
 * Calls the SDK's init entry point directly on a plain Activity, using a listener that records
 * onInit and each onResult as "code message" strings in calls, in order. One test checks that the
 * two init failures, an empty app key and assets lacking the channel marker, report errors without
 * reaching the server. The other checks that a good init shows LoadingInitDialog, registers the
 * device with its channel, and reports onInit exactly once.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.elteza.sdk.MYXChannelListener;
import com.elteza.sdk.MYXChannelSDK;
import com.elteza.sdk.inner.base.LoginResult;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.platform.ControlUI;
import com.elteza.sdk.inner.ui.loading.LoadingInitDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SdkInitTest extends GameTestBase {

    /**
     * Filled by the listener in call order; the assertions compare the whole list, so any extra
     * callback fails the test.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void listen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before each test on the singleton SDK instance; only onInit and onResult are
        // recorded, and every other callback is ignored.
        MYXChannelSDK.getInstance().wdSetListener(new MYXChannelListener() {
            public void onIDVerification(int age, String yyyymmdd) { }
            public void onIDVerification() { }
            public void onInit() {
                calls.add("onInit");
            }
            public void onEnterGameResult() { }
            public void onPayResult(String payInfo) { }
            public void onLogout() { }
            public void onLoginResult(LoginResult loginResult) { }
            public void onResult(int statusCode, String message) {
                calls.add(statusCode + " " + message);
            }
        });
    }

    @Test
    public void emptyAppKeyOrMissingChannelMarkerFailsInit() {
        MYXChannelSDK.getInstance().wdInital(activity, "3000233", "");
        shadowOf(Looper.getMainLooper()).idle();

        // Framework assets hold no u8channel_ marker.
        ContextThemeWrapper unmarked = new ContextThemeWrapper(activity, android.R.style.Theme_Dialog) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        // Opens the init dialog directly to reach the channel check, bypassing wdInital's
        // parameter check.
        ControlUI.getInstance().showSDKUI(new LoadingInitDialog(
                ControlCenter.getInstance().baseInfo, unmarked, "3000233", "key"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("-1 参数不能为空", "-1 获取渠道channel失败"), calls);
        assertFalse(serverGot("sdk.game.initsdk"));
    }

    @Test
    public void initReportsOnInitAndRegistersDevice() {
        MYXChannelSDK.getInstance().wdInital(activity, "3000233", "9f9ea4cf028e7d19c092b2380b74325f");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingInitDialog && loading.isShowing());
        // Waits for both the server request and the dialog closing, since the dialog is dismissed
        // only after init finishes.
        idleUntil(() -> serverGot("sdk.game.initsdk") && !loading.isShowing());
        assertEquals(List.of("onInit"), calls);
        // The channel sent with initsdk matches the value AppStartTest pins for
        // Constants.SQ_CHANNEL_NAME.
        assertEquals("xmwandroidsqcs", server.requests.get(0).getJSONObject("data").getString("channel"));
    }
}
