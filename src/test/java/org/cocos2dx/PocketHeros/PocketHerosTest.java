/*
 * Checks that starting the game makes it the context of both Cocos2dxActivity and googleplusapi.
 * It also checks that push registration is logged once the looper idles, and that a sign-in result
 * passed through the game's onActivityResult leaves the Google+ client connected.
 */
package org.cocos2dx.PocketHeros;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.tool.XgPushApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdevex.googleplus.googleplusapi;
import org.obdevex.googleplus.googleplusapiwraper;
import org.robolectric.RobolectricTestRunner;

/** The game screen joins the bridges; its activity results reach Google+ sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PocketHerosTest {
    @Test
    public void joinsTheBridges() throws Exception {
        AppHarness.install("com.google.android.gms");
        AppHarness.addAccount("com.google", "ann@example.com", null, null);
        PocketHeros game = AppHarness.startGame();
        assertSame(game, Cocos2dxActivity.getContext());
        assertSame(game, googleplusapi.m_acitivty);

        XgPushApi.regPush();
        googleplusapiwraper.initializeSDK();
        shadowOf(Looper.getMainLooper()).idle();
        // Registration is posted to the main looper, so it is logged only after the idle above; no
        // account has been set yet, hence account=null.
        assertTrue(AppHarness.logs("XGPushManager").contains("registered com.eu.mw account=null"));

        // the sign-in resolution screen answers: the game hands it on and the client connects
        shadowOf(game).callOnActivityResult(googleplusapi.RC_SIGN_IN, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(googleplusapiwraper.isconnected());
    }
}
