/*
 * Calls facebookapi as the native side does, in a game started by AppHarness, and checks the
 * ordered native callback names AppHarness records along with the active Session. The user is a
 * device account of type Session.ACCOUNT_TYPE, which the Session stub reads on open, so without
 * addAccount the open fails. The active session is static, which is why every test logs out before
 * init.
 */
package org.obdevex.facebook;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Collections;

import org.cocos2dx.PocketHeros.AppHarness;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Facebook login, profile, logout, share and app activation through facebookapi, called as the native side calls it, and the feed dialog. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    static final String LOGIN = "facebookapi.nativeLoginSuccessful";
    static final String ME = "facebookapi.nativeRequestMeSuccessful";

    @Before
    public void startGame() throws Exception {
        AppHarness.startGame();
        facebookapi.logout(); // a session left by an earlier test
        facebookapi.init();
        AppHarness.settle();
    }

    static void addAccount() {
        // The token type is ACCOUNT_TYPE as well, since the Session stub peeks the token under
        // that type; user data id 1001 comes back from getUserId and the account name from
        // getUserName.
        AppHarness.addAccount(Session.ACCOUNT_TYPE, "Ann Lee", Session.ACCOUNT_TYPE, "fb-token", "id", "1001",
                "username", "ann.lee");
    }

    static void login() throws Exception {
        facebookapi.login();
        AppHarness.settle();
        // LOGIN comes before ME because the Session stub opens at once, while the me request
        // answers later on the main looper.
        assertEquals(asList(LOGIN, ME), AppHarness.nativeCalls());
    }

    @Test
    public void loginFetchesTheUser() throws Exception {
        addAccount();
        login();
        assertTrue(facebookapi.isLogin());
        assertEquals("1001", facebookapi.getUserId());
        assertEquals("Ann Lee", facebookapi.getUserName());
        assertEquals("fb-token", facebookapi.getAccessToken());
    }

    @Test
    public void failedLoginReportsNothing() throws Exception {
        facebookapi.login();
        AppHarness.settle();
        assertEquals(Collections.emptyList(), AppHarness.nativeCalls());
        assertFalse(facebookapi.isLogin());
        assertNull(facebookapi.getUserId());
        // The state is CREATED, not the CLOSED_LOGIN_FAILED that the stub's failed open leaves, so
        // the failed session is no longer the active one.
        assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
    }

    @Test
    public void logoutClearsTheSessionAndTheUser() throws Exception {
        addAccount();
        login();
        Session old = Session.getActiveSession();
        facebookapi.logout();
        AppHarness.settle();
        assertEquals(asList(LOGIN, ME), AppHarness.nativeCalls()); // closing is no new login
        assertTrue(old.isClosed());
        assertFalse(facebookapi.isLogin());
        assertNull(facebookapi.getUserId());
        assertNull(facebookapi.getAccessToken());
        assertNotSame(old, Session.getActiveSession());
        assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
    }

    @Test
    public void activationIsLoggedOnceAUserWasFetched() throws Exception {
        facebookapi.adChecking(AppHarness.app(), "app-1");
        assertTrue(AppHarness.logs("AppEventsLogger").isEmpty());
        addAccount();
        login();
        facebookapi.adChecking(AppHarness.app(), "app-1");
        // The AppEventsLogger stub logs the app id, then the context's package name, here
        // com.eu.mw.
        assertEquals(asList("activateApp app-1 com.eu.mw"), AppHarness.logs("AppEventsLogger"));
    }

    private static Dialog share() throws Exception {
        // These tests install no com.facebook.katana, so FacebookDialog.canPresentShareDialog is
        // false and the latest dialog is the web feed one.
        facebookapi.share("Pocket Heroes", "caption", "description", "http://example.com/", "http://example.com/p.png");
        AppHarness.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void feedDialogSharesOrCancels() throws Exception {
        addAccount();
        login();
        Dialog dialog = share();
        // WebDialog lays out text, Share and Cancel in that order, so the text is the first child
        // of the Share button's parent.
        TextView post = (TextView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.button1).getParent()).getChildAt(0);
        assertTrue(post.getText().toString().startsWith("Pocket Heroes\ncaption\ndescription"));
        dialog.findViewById(android.R.id.button1).performClick();
        AppHarness.settle();
        assertEquals(asList(LOGIN, ME, "facebookapi.nativeShareSuccess"), AppHarness.nativeCalls());

        share().findViewById(android.R.id.button2).performClick();
        AppHarness.settle();
        // Cancel ends in FacebookOperationCanceledException and reports nothing, so the count
        // stays at 3.
        assertEquals(3, AppHarness.nativeCalls().size());
    }

    @Test
    public void sharingSignedOutSignsInFirst() throws Exception {
        addAccount();
        share().findViewById(android.R.id.button1).performClick();
        AppHarness.settle();
        // Only the share is reported, with no LOGIN or ME. Since WebDialog fails a session that
        // isn't open, the success shows one was opened by the time of the click, holding
        // public_profile from the stub and email.
        assertEquals(asList("facebookapi.nativeShareSuccess"), AppHarness.nativeCalls());
        assertTrue(Session.getActiveSession().getPermissions().containsAll(asList("public_profile", "email")));
    }
}
