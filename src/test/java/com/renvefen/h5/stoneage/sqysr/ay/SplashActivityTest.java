/*
 * Checks SplashActivity's launch path. On first launch it shows the privacy dialog, stores consent
 * through SQSpStore only on agree, then shows the splash image and starts MainActivity after 2000
 * ms. Refusing leads to an exit prompt that either reopens the dialog or finishes the activity and
 * kills the process. With consent already stored, the dialog is skipped; a splash closed by back
 * and destroyed starts nothing; and the xmwandroidshsq channel hides the image and starts the game
 * at once. Timing is driven by idling the main looper for set durations.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvefen.h5.stoneage.sqysr.ay.utils.Constants;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQRes;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQSpStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper by millis and returns the next started intent, or null. Successive
     * calls add up, so 1900 followed by 100 reaches 2000 ms.
     */
    private static Intent startedAfter(SplashActivity activity, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchAgreeStoresConsentAndOpensGameAfterSplash() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals("明月互娱用户协议和隐私政策", text(privacy, SQRes.id.privacy_title_tv));
        assertTrue(text(privacy, SQRes.id.privacy_content_tv).contains("用户协议"));

        privacy.findViewById(SQRes.id.privacy_yes_tv).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(new SQSpStore(activity).getHasAgreementPrivacy());
        assertEquals(View.VISIBLE, activity.findViewById(SQRes.id.imgSplash).getVisibility());
        // Nothing has started at 1900 ms and MainActivity starts by 2000 ms, which pins the delay
        // between the two.
        assertNull(startedAfter(activity, 1900));
        assertEquals(MainActivity.class.getName(), startedAfter(activity, 100).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingShowsExitPromptThatReturnsOrQuits() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(SQRes.id.privacy_no_tv).performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确认要拒绝用户协议和隐私政策吗？拒绝后将直接退出游戏客户端", shadowOf(exit).getMessage().toString());

        // The positive button goes back to a new privacy dialog, not the old one shown again.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != privacy && again.isShowing());
        assertEquals("明月互娱用户协议和隐私政策", text(again, SQRes.id.privacy_title_tv));

        again.findViewById(SQRes.id.privacy_no_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(new SQSpStore(activity).getHasAgreementPrivacy());
    }

    @Test
    public void returningLaunchSkipsDialog() {
        new SQSpStore(RuntimeEnvironment.getApplication()).setHasAgreementPrivacy(true);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With consent already stored, no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), startedAfter(activity, 2000).getComponent().getClassName());
    }

    @Test
    public void backDuringSplashOpensNothing() {
        new SQSpStore(RuntimeEnvironment.getApplication()).setHasAgreementPrivacy(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.pause().stop().destroy();
        // The delayed start still has not fired after 2000 ms, because the activity was destroyed
        // first.
        assertNull(startedAfter(splash.get(), 2000));
    }

    @Test
    public void shanhaiChannelOpensGameAtOnceWithoutSplashImage() {
        // SQ_CHANNEL_NAME is a mutable static read at launch, so setting it before building the
        // activity switches the splash behaviour.
        Constants.SQ_CHANNEL_NAME = "xmwandroidshsq";
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(SQRes.id.privacy_yes_tv).performClick();
        assertEquals(View.GONE, activity.findViewById(SQRes.id.imgSplash).getVisibility());
        // Idling for 0 ms runs only tasks that are already due, so MainActivity is started
        // immediately after agreeing.
        assertEquals(MainActivity.class.getName(), startedAfter(activity, 0).getComponent().getClassName());
    }
}
