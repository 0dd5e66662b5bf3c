/*
 * Tests sharing through the installed Facebook app. Each share starts the native dialog for a
 * result, the test answers as that app would, and the game's activity-result forwarding hands the
 * answer back. After the login calls, a posted share reaches the native side as success, a cancel
 * produces no callback, and an error produces failure.
 */
package org.obdevex.facebook;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.widget.FacebookDialog;

import org.cocos2dx.PocketHeros.AppHarness;
import org.cocos2dx.PocketHeros.PocketHeros;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Facebook share with the Facebook app installed: the native share dialog's result comes back to the game. */
@RunWith(RobolectricTestRunner.class)
public class FacebookNativeShareTest {
    private static void shareAndAnswer(PocketHeros game, Intent result) throws Exception {
        facebookapi.share("Pocket Heroes", "caption", "description", "http://example.com/", "http://example.com/p.png");
        // settle lets the share, which passes through the main looper and the GL thread, reach its
        // activity start.
        AppHarness.settle();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(FacebookDialog.FACEBOOK_PACKAGE, started.intent.getPackage());
        assertEquals("Pocket Heroes", started.intent.getStringExtra("name"));
        // The result carries the request's call id, so the dialog can match the answer to the
        // pending share.
        result.putExtra(FacebookDialog.EXTRA_CALL_ID, started.intent.getStringExtra(FacebookDialog.EXTRA_CALL_ID));
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, result);
        AppHarness.settle();
    }

    @Test
    public void nativeDialogResultsReachTheNativeSide() throws Exception {
        // Installing the Facebook package makes the share go to the Facebook app as a native
        // dialog.
        AppHarness.install(FacebookDialog.FACEBOOK_PACKAGE);
        PocketHeros game = AppHarness.startGame();
        facebookapi.init();
        FacebookTest.addAccount();
        FacebookTest.login();

        shareAndAnswer(game, new Intent().putExtra(FacebookDialog.EXTRA_DID_COMPLETE, true)
                .putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, "post").putExtra(FacebookDialog.EXTRA_POST_ID, "1"));
        shareAndAnswer(game, new Intent().putExtra(FacebookDialog.EXTRA_DID_COMPLETE, true)
                .putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, "cancel"));
        shareAndAnswer(game, new Intent().putExtra(FacebookDialog.EXTRA_ERROR, "network down"));
        // Three shares yield only two native calls, because the cancelled share reports nothing.
        assertEquals(asList(FacebookTest.LOGIN, FacebookTest.ME, "facebookapi.nativeShareSuccess",
                "facebookapi.nativeShareFail"), AppHarness.nativeCalls());
    }
}
