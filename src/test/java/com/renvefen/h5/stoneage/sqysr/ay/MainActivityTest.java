package com.renvefen.h5.stoneage.sqysr.ay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elteza.sdk.inner.platform.ControlCenter;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQRes;

import org.junit.Test;

public class MainActivityTest extends GameTestBase {

    @Test
    public void gamePageLoadsChannelAddressWithBridge() {
        MainActivity activity = startGame();
        String url = lastCall(activity);
        assertTrue(url, url.startsWith("https://cdn.game.example/stoneage_feeling_release/index_android_xmwsqcs_https.html"
                + "?os=x5_android&pf=xmwandroidsqcs&td_channelid=xmwandroidsqcs&client_version=1&v="));
        assertTrue(bridge(activity) != null);
    }

    @Test
    public void sdkInitRegistersDeviceAndSavesServerAccount() {
        startGame();
        assertTrue(serverGot("sdk.game.initsdk"));
        String udid = server.requests.get(0).getJSONObject("data").getString("udid");
        assertTrue(udid, udid.endsWith("-" + ControlCenter.getInstance().baseInfo.UUID.split("-")[1]));
        assertTrue(ControlCenter.getInstance().baseInfo.login.getU().startsWith("myx"));
    }

    @Test
    public void regsuccessHidesLoadingLayersAndSendsInitSuccess() {
        MainActivity activity = startGame();
        bridge(activity).regsuccess();
        idleUntil(() -> lastCall(activity).contains("initSuccess"));
        assertEquals("javascript:javaCallBack({\"func\":\"initSuccess\"})", lastCall(activity));
        assertFalse(activity.findViewById(SQRes.id.imageView2).isShown());

        bridge(activity).regsuccess();
        idleUntil(() -> server.requests.stream().filter(r -> "sdk.game.event".equals(r.getString("service"))).count() == 2);
        assertEquals("javascript:javaCallBack({\"func\":\"initSuccess\"})", lastCall(activity));
    }
}
