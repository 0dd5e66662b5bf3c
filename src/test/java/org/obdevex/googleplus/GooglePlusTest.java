/*
 * Calls googleplusapiwraper as the native side does and checks the ordered native callback names
 * AppHarness records, along with toasts, dialogs and logs. AppHarness.install decides whether Play
 * services exists, and the user is a com.google device account whose token under SCOPE is what the
 * GoogleAuthUtil stub returns. With no token it throws UserRecoverableAuthException, which leads
 * to a consent screen. Token results are awaited by polling the native-call count.
 */
package org.obdevex.googleplus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.eu.mw.R;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.cocos2dx.PocketHeros.AppHarness;
import org.cocos2dx.PocketHeros.PocketHeros;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Google+ login, profile, logout and disconnect through googleplusapiwraper, called as the native side calls it. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusTest {
    /**
     * This is also the token type addAccount stores g-token under, because the GoogleAuthUtil stub
     * peeks the token with the scope as its type.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";
    private static final String LOGIN = "googleplusapiwraper.nativeLoginSuccessful";
    private static final String ME = "googleplusapiwraper.nativeRequestMeSuccessful";

    private static PocketHeros login() {
        PocketHeros game = AppHarness.startGame();
        googleplusapiwraper.initializeSDK();
        googleplusapiwraper.login();
        // Idles only the main looper; callers that need the token's callbacks wait with
        // awaitNativeCalls.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Waits for the token task, which sends the last of {@code calls} native callbacks. */
    private static void awaitNativeCalls(final int calls) throws Exception {
        AppHarness.runUntil("the token", new Callable<Boolean>() {
            public Boolean call() {
                // The check is at least, not exactly; callers compare the exact list once the wait
                // ends.
                return AppHarness.nativeCalls().size() >= calls;
            }
        });
        AppHarness.settle();
    }

    private static void loginWithAccount() throws Exception {
        AppHarness.install("com.google.android.gms");
        // id 42 comes back from getUserId, nickname annie from getName, url from getUrl and gender
        // "1" from getGender, while the account name serves as getEmail.
        AppHarness.addAccount("com.google", "ann@example.com", SCOPE, "g-token", "id", "42", "nickname", "annie",
                "url", "https://plus.example.com/42", "gender", "1");
        login();
        awaitNativeCalls(2);
        assertEquals(asList(LOGIN, ME), AppHarness.nativeCalls());
    }

    @Test
    public void loginFetchesThePersonAndTheToken() throws Exception {
        loginWithAccount();
        assertEquals("ann@example.com signed in", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(googleplusapiwraper.isconnected());
        assertEquals("42", googleplusapiwraper.getUserId());
        assertEquals("annie", googleplusapiwraper.getName());
        assertEquals("ann@example.com", googleplusapiwraper.getEmail());
        assertEquals("1", googleplusapiwraper.getGender());
        assertEquals("https://plus.example.com/42", googleplusapiwraper.getUrl());
        assertEquals("g-token", googleplusapiwraper.getAccessToken());
    }

    @Test
    public void withoutPlayServicesOnlyWarns() throws Exception {
        login();
        AppHarness.settle();
        assertEquals(AppHarness.app().getString(R.string.gmsservice_warnning), ShadowToast.getTextOfLatestToast());
        // Exactly two toasts are shown, the last being the Play services warning, and not one
        // native callback.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Collections.emptyList(), AppHarness.nativeCalls());
        assertFalse(googleplusapiwraper.isconnected());
    }

    @Test
    public void thirdFailedConnectionGivesUp() throws Exception {
        AppHarness.install("com.google.android.gms");
        // Play services is present but there is no account, so connecting fails and an RC_SIGN_IN
        // resolution is requested. The loop cancels it twice, ending in a single
        // nativeConnectionFail.
        PocketHeros game = login();
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int attempt = 1; attempt <= 2; attempt++) {
            assertEquals(googleplusapi.RC_SIGN_IN, shadowOf(game).getLastIntentSenderRequest().requestCode);
            shadowOf(game).callOnActivityResult(googleplusapi.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
            AppHarness.settle();
        }
        assertEquals(asList("googleplusapiwraper.nativeConnectionFail"), AppHarness.nativeCalls());
        assertFalse(progress.isShowing());
        assertFalse(googleplusapiwraper.isconnected());
    }

    @Test
    public void logoutAndDisconnect() throws Exception {
        loginWithAccount();
        googleplusapiwraper.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(googleplusapiwraper.isconnected());
        assertEquals(asList("default account cleared: ann@example.com"), AppHarness.logs("Plus"));

        // Reconnecting with the kept account repeats LOGIN and ME, making four calls in all.
        googleplusapiwraper.connect();
        awaitNativeCalls(4);
        assertEquals(asList(LOGIN, ME, LOGIN, ME), AppHarness.nativeCalls());
        assertTrue(googleplusapiwraper.isconnected());
        googleplusapiwraper.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(googleplusapiwraper.isconnected());

        googleplusapiwraper.logout(); // not connected: it connects only to clear the account
        AppHarness.settle();
        assertFalse(googleplusapiwraper.isconnected());
        // That short connection sends no callback, yet a second Plus log entry appears.
        assertEquals(4, AppHarness.nativeCalls().size());
        assertEquals(2, AppHarness.logs("Plus").size());
    }

    /**
     * The consent screen is started by the token step, so it is polled for. getNext then removes
     * it, so a second wait sees only a new start.
     */
    private static void awaitConsentScreen(final PocketHeros game) throws Exception {
        AppHarness.runUntil("the consent screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivityForResult() != null;
            }
        });
        assertEquals(googleplusapi.AUTH_CODE_REQUEST_CODE, shadowOf(game).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void tokenWaitsForConsent() throws Exception {
        AppHarness.install("com.google.android.gms");
        // A null token leaves nothing stored under SCOPE, so getToken throws
        // UserRecoverableAuthException and a consent activity is started with
        // AUTH_CODE_REQUEST_CODE.
        Account account = AppHarness.addAccount("com.google", "ann@example.com", SCOPE, null);
        PocketHeros game = login();
        awaitConsentScreen(game);
        shadowOf(game).callOnActivityResult(googleplusapi.AUTH_CODE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        AppHarness.settle();
        // LOGIN comes first because connecting works; only the cancelled consent makes the token
        // step fail.
        assertEquals(asList(LOGIN, "googleplusapiwraper.nativeConnectionFail"), AppHarness.nativeCalls());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        googleplusapiwraper.login();
        awaitConsentScreen(game);
        // The token is stored before RESULT_OK so the retried getToken finds it instead of asking
        // for consent again.
        AccountManager.get(game).setAuthToken(account, SCOPE, "g-token");
        shadowOf(game).callOnActivityResult(googleplusapi.AUTH_CODE_REQUEST_CODE, Activity.RESULT_OK, null);
        awaitNativeCalls(5);
        // The fifth callback, at index 4, is ME, sent once the stored token is read.
        assertEquals(ME, AppHarness.nativeCalls().get(4));
        assertEquals("g-token", googleplusapiwraper.getAccessToken());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
