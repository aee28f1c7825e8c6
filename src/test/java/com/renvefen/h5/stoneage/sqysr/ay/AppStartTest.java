/*
 * Pins the app ID, app key and channel name in Constants to fixed values, so any change to these
 * launch settings fails here before the server-backed tests that depend on them.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import static org.junit.Assert.assertEquals;

import com.renvefen.h5.stoneage.sqysr.ay.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationReadsLaunchSettingsFromManifest() {
        assertEquals("3000233", Constants.SUPER_APP_ID);
        assertEquals("9f9ea4cf028e7d19c092b2380b74325f", Constants.SUPER_APP_KEY);
        assertEquals("xmwandroidsqcs", Constants.SQ_CHANNEL_NAME);
    }
}
