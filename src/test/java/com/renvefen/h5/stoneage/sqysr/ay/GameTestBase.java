/*
 * Base for the app's Robolectric tests: before each test it resets the SDK's singleton state,
 * starts a local SdkServer keyed with the app's ID and key, and points the SDK's URL at it; after
 * each test it stops that server. Subclasses call startGame to get a MainActivity past SDK init,
 * then drive the page through bridge. They check results with lastCall, which is what the WebView
 * last loaded, and serverGot, which is which services the server received. idleUntil is the wait
 * step all of these rely on, because SDK work completes on the main looper after an unknown number
 * of passes.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.elteza.sdk.inner.base.BaseInfo;
import com.elteza.sdk.inner.platform.ControlCenter;
import com.renvefen.h5.stoneage.sqysr.ay.utils.Constants;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQSpStore;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import sdkserver.SdkServer;

/**
 * Runs the app under Robolectric against the SDK server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected SdkServer server;

    @Before
    public void startServer() throws Exception {
        // The SDK's state is a singleton that outlives one test in this JVM.
        ControlCenter.getInstance().baseInfo = new BaseInfo();
        // start returns the server's base URL, which replaces the SDK's global SDK_URL, so every
        // SDK request in the test goes to this server.
        server = new SdkServer(Constants.SUPER_APP_ID, Constants.SUPER_APP_KEY);
        com.elteza.sdk.inner.utils.Constants.SDK_URL = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        // The deadline is ten seconds. The condition is checked right after each idle, so a
        // condition that already holds returns without sleeping; otherwise the loop polls every 20
        // ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected boolean serverGot(String service) {
        return server.requests.stream().anyMatch(r -> service.equals(r.getString("service")));
    }

    /**
     * MainActivity with consent stored, after SDK init has registered the device.
     */
    protected MainActivity startGame() {
        // Consent is stored first, as agreeing on the splash screen would do. The wait ends when
        // baseInfo.login is set, which the tests treat as device registration being complete.
        new SQSpStore(RuntimeEnvironment.getApplication()).setHasAgreementPrivacy(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ControlCenter.getInstance().baseInfo.login != null);
        return activity;
    }

    protected static ShadowWebView page(MainActivity activity) {
        return shadowOf((WebView) activity.mWebView.getView());
    }

    protected static MainActivity.MJavascriptInterface bridge(MainActivity activity) {
        // The page's bridge is the object registered on the WebView under the name android.
        return (MainActivity.MJavascriptInterface) page(activity).getJavascriptInterface("android");
    }

    /**
     * The last javaCallBack the page was given, e.g. javascript:javaCallBack({"func":"initSuccess"}).
     */
    protected static String lastCall(MainActivity activity) {
        return page(activity).getLastLoadedUrl();
    }
}
