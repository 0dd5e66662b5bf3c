/*
 * Shares a link post to Facebook for one Activity and reports the outcome through ShareCallBack.
 * shareFacebook caches the post fields, then performPublish shares at once when the active session
 * has public_profile, requests publish permission when the session is open without it, or starts a
 * login with isIntentLoginToShare set so onSessionStateChange shares once the session opens.
 * handlePendingAction uses the native share dialog when the constructor found it available and the
 * web feed dialog otherwise. The lifecycle methods forward to a UiLifecycleHelper that onCreate
 * builds and that onActivityResult uses to route native dialog results to dialogCallback.
 */
package org.obdevex.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * FB分享的帮助类
 */
public class FBShareHelper {
    /**
     * Set once in the constructor and used to build dialogs, show toasts and open sessions.
     */
    private Activity mActivity;
    public static final String TAG = "FBShareHelper";
    /**
     * Read permissions asked for on login; the double-brace form creates an anonymous ArrayList
     * subclass filled when the class loads.
     */
    private static final List<String> PERMISSIONS = new ArrayList<String>() {
        {
            add("public_profile");//读取权限
            add("email");//读取权限
        }
    };
    private static final String PERMISSION_PUBLISH = "publish_actions";//发布权限
    private static final String PERMISSION_PROFILE = "public_profile";//读取权限
    //请求登录后分享数据，缓存要分享的数据
    public boolean isIntentLoginToShare = false;
    /**
     * Static, so each onCreate replaces it for every instance; it stays null until onCreate runs,
     * so the forwarding methods and the native share path need onCreate first.
     */
    private static UiLifecycleHelper uiHelper;
    /**
     * Filled by shareFacebook and read by handlePendingAction, so a share deferred until after
     * login uses the values from the last call; all are empty strings before the first call.
     */
    private String share_name = "";
    private String share_caption = "";
    private String share_description = "";
    private String share_link = "";
    private String share_pic = "";
    /**
     * Decided once in the constructor: true sends shares through the native share dialog, false
     * through the web feed dialog.
     */
    private boolean canPresentShareDialog = false;
    /**
     * Given both to the UiLifecycleHelper and to login requests, so state changes of those
     * sessions reach onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    public FBShareHelper(Activity context, ShareCallBack callBack) {
        mActivity = context;
        setShareCallBack(callBack);
        canPresentShareDialog = FacebookDialog.canPresentShareDialog(mActivity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
    }

    /**
     * Call from the host Activity's onCreate before any other forwarding method, since it creates
     * the helper they all use.
     */
    public void onCreate(Bundle savedInstanceState) {
        uiHelper = new UiLifecycleHelper(mActivity, callback);
        uiHelper.onCreate(savedInstanceState);
    }

    /**
     * Shares the cached post only when the session is open and a login was started by
     * performPublish. The flag is cleared on any open state, so later open-state callbacks do not
     * share again; closed or failed states leave it set, so a later successful open still shares.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        if (session != null && state.isOpened()) {
            if (session.isOpened()) {
                // login successfully
                if (isIntentLoginToShare) {
                    handlePendingAction();
                }
                isIntentLoginToShare = false;
            }


        }
    }

    public void onResume() {
        uiHelper.onResume();
    }

    public void onPause() {
        uiHelper.onPause();
    }

    public void onDestroy() {
        uiHelper.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Passing dialogCallback lets results of a native share dialog tracked in handlePendingAction
     * reach the ShareCallBack.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }

    /**
     * Receives native share dialog results through onActivityResult; an error also shows a long
     * toast with the error text before onFailure.
     */
    public FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {//facebook分享的回调
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d(TAG, String.format("Error: %s", error.toString()));
            Toast.makeText(mActivity, String.format("Error: %s", error.toString()), Toast.LENGTH_LONG).show();

            if (mShareCallBack != null) {
                mShareCallBack.onFailure();
            }

        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d(TAG, "Success!");
            // Success needs the did-complete flag plus a gesture that is present and not "cancel".
            // Any other outcome calls neither callback.
            boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);

            String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);

            // The post id is only logged; it plays no part in deciding success.
            Log.d(TAG, "didComplete : " + didComplete + ";completionGesture = " + completionGesture + ";postId" + FacebookDialog.getNativeDialogPostId(data));

            if (didComplete && completionGesture != null && !"cancel".equals(completionGesture)) {
                if (mShareCallBack != null) {
                    mShareCallBack.onSuccess();
                }
            }
        }
    };

    /**
     * 分享到facebook
     *
     * @param name        名字
     * @param caption     标题
     * @param description 描述
     * @param link        分享的链接
     * @param picture     图片的地址
     */
    public void shareFacebook(Activity actvity, String name, String caption, String description, String link, String picture) {

        // The fields are cached before performPublish because the share may run later from
        // onSessionStateChange once login completes.
        share_name = name;
        share_caption = caption;
        share_description = description;
        share_link = link;
        share_pic = picture;
        performPublish();

    }

    /**
     * True only when an active session exists and has been granted publish_actions.
     */
    private boolean hasPublishPermission() {  //判断是否有分享权限
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains(PERMISSION_PUBLISH);
    }

    /**
     * True only when an active session exists and holds public_profile, which performPublish
     * treats as enough to share.
     */
    private boolean hasProfilePermission() {//判断是否有登录权限
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains(PERMISSION_PROFILE);
    }

    /**
     * A session that exists but is neither opened nor closed, such as a newly built one, is opened
     * for read in place; a null or closed session instead goes through Session.openActiveSession,
     * which builds and opens a new active session with login UI allowed.
     */
    public void onClickLogin(Session session) {
        if (session != null && !session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(mActivity).setPermissions(PERMISSIONS).setCallback(callback));
        } else {
            Session.openActiveSession(mActivity, true, PERMISSIONS, callback);
        }
    }

    /**
     * Three outcomes: an active session with public_profile shares now; an open session without it
     * requests publish permission and returns; no session, or an unopened one without that
     * permission, falls through to login.
     */
    public void performPublish() {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (hasProfilePermission()) {//我们只需要登录权限就行
                // We can do the action right away.
                handlePendingAction();
                //分享
                Log.d(TAG, "\ufffd\ufffd\ufffd\u01ff\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b4\ufffd\ufffd , \ufffd\ufffd\ufffd\ufffdhasProfilePermission");
                return;
            } else if (session.isOpened()) {
                //只有在登陆状态下才申请权限
                // We have a read access, you need to request a publish permission
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, PERMISSION_PUBLISH));
                Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04aa\ufffd\u00b5\ufffd\u0228\ufffd\ufffd,\u023b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0436\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01fd\u043b\ufffd\ufffd\ufffd");
                // isIntentLoginToShare is not set on this path, so the permission result does not
                // start a share on its own.
                return;
            }
        }
        // The flag makes onSessionStateChange share the cached post once the login below opens a
        // session.
        isIntentLoginToShare = true;
        //我们在没有登录的情况下应该先让用户登录
        onClickLogin(session);
    }

    /**
     * Both branches read the cached fields; the native dialog is tracked by uiHelper so its result
     * comes back via onActivityResult and dialogCallback, while the feed dialog reports through
     * its own listener.
     */
    public void handlePendingAction() {

        if (canPresentShareDialog) {
            Log.d("share", "\ufffd\ufffd\ufffd\ufffdFB\ufffd\u037b\ufffd\ufffd\ufffd");
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mActivity).
                    setName(share_name).
                    setCaption(share_caption).
                    setDescription(share_description).
                    setLink(share_link).
                    setPicture(share_pic).build();
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else {
            Log.d("share", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdFB\ufffd\u037b\ufffd\ufffd\ufffd");
            showFeedDialog(mActivity, share_name, share_caption, share_description, share_link, share_pic);


        }


    }


    /**
     * Builds the web feed dialog on the active session; the bundle keys name, caption,
     * description, link and picture carry the post fields.
     */
    public void showFeedDialog(Activity actvity, String name, String caption, String description, String link, String picture) {
        Session session = Session.getActiveSession();
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", link);
        params.putString("picture", picture);

        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(actvity, session, params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {

                        // No error with a post_id calls onSuccess, no error without one calls
                        // onFailure, a cancel exception calls nothing, and any other error calls
                        // onFailure.
                        if (error == null) {
                            // When the story is posted, report success.
                            final String postId = values.getString("post_id");

                            if (postId != null) {
                                if (mShareCallBack != null) {
                                    mShareCallBack.onSuccess();
                                }
                            } else {
                                if (mShareCallBack != null) {
                                    mShareCallBack.onFailure();
                                }
                            }

                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                        } else {

                            if (mShareCallBack != null) {
                                mShareCallBack.onFailure();
                            }
                        }
                    }
                })
                .build();
        feedDialog.show();
    }

    /**
     * Public and replaceable through setShareCallBack; every use checks for null, so a null
     * callback simply drops results.
     */
    public ShareCallBack mShareCallBack;

    public void setShareCallBack(ShareCallBack shareCallBack) {
        mShareCallBack = shareCallBack;
    }

    /**
     * Outcome listener; a cancelled dialog calls neither method.
     */
    public interface ShareCallBack {
        public void onSuccess();

        public void onFailure();
    }
}
