/* Stand-in for the Facebook SDK 3.x (a sign-in and sharing service): the native share dialog. It can
 * be presented when the Facebook app (package com.facebook.katana) is installed; present() starts
 * that app's share activity for result with the post, and the result's extras tell the outcome. */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class FacebookDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String ACTION_SHARE = "com.facebook.platform.action.SHARE";
    public static final String EXTRA_CALL_ID = "com.facebook.platform.extra.CALL_ID";
    public static final String EXTRA_DID_COMPLETE = "com.facebook.platform.extra.DID_COMPLETE";
    public static final String EXTRA_COMPLETION_GESTURE = "com.facebook.platform.extra.COMPLETION_GESTURE";
    public static final String EXTRA_POST_ID = "com.facebook.platform.extra.POST_ID";
    public static final String EXTRA_ERROR = "com.facebook.platform.extra.ERROR";
    static final int REQUEST_CODE = 0xface;

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class PendingCall {
        private final String callId;
        private final int requestCode;

        PendingCall(String callId, int requestCode) {
            this.callId = callId;
            this.requestCode = requestCode;
        }

        public String getCallId() {
            return callId;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Bundle post = new Bundle();

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            post.putString("name", name);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            post.putString("caption", caption);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            post.putString("description", description);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            post.putString("link", link);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            post.putString("picture", picture);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, post);
        }
    }

    private final Activity activity;
    private final Bundle post;

    private FacebookDialog(Activity activity, Bundle post) {
        this.activity = activity;
        this.post = post;
    }

    public PendingCall present() {
        PendingCall call = new PendingCall(UUID.randomUUID().toString(), REQUEST_CODE);
        activity.startActivityForResult(new Intent(ACTION_SHARE).setPackage(FACEBOOK_PACKAGE).putExtras(post)
                .putExtra(EXTRA_CALL_ID, call.callId), call.requestCode);
        return call;
    }

    /**
     * The features are ignored here: any installed com.facebook.katana counts, while the SDK also
     * checks that the app's version supports them.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean getNativeDialogDidComplete(Bundle result) {
        return result.getBoolean(EXTRA_DID_COMPLETE);
    }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString(EXTRA_COMPLETION_GESTURE);
    }

    public static String getNativeDialogPostId(Bundle result) {
        return result.getString(EXTRA_POST_ID);
    }
}
