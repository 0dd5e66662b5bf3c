/*
 * Static bridge between the Cocos2d-x game and the Facebook SDK. Game calls post session work to
 * the Android main looper, and results return through native methods queued onto the GL thread
 * with queueEvent. login opens or reuses the active session, reports nativeLoginSuccessful, then
 * fetches the user with a Graph "me" request and caches user, token and login flag for the
 * getters. Sharing goes through a single FBShareHelper made by createShareHelper, whose callback
 * maps to nativeShareSuccess or nativeShareFail. The share* lifecycle methods forward to it and do
 * nothing until it exists; login expects init to have set an active session.
 */
package org.obdevex.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class facebookapi {
    /**
     * Set only after a "me" request returns a user; getUserId and getUserName read it directly.
     */
    private static GraphUser m_user = null;
    /**
     * Copied from the active session when setLoginStatus(true) runs; null otherwise.
     */
    private static String m_accessToken = null;
    private static Boolean m_bLoged = false;
    /**
     * m_userId and m_userName are filled by setUser and cleared by clearData, but the getters read
     * m_user instead.
     */
    private static String m_userId = null;
    private static String m_userName = null;
    /**
     * One helper for the app; createShareHelper makes it on the first call only.
     */
    private static FBShareHelper m_faceBookShareHelper = null;

    /**
     * Implemented on the native game side and always invoked through queueEvent, so it runs on the
     * GL thread.
     */
    public native static void nativeLoginSuccessful();

    public native static void nativeRequestMeSuccessful();

    /**
     * Each outcome is re-posted with queueEvent so the native share handlers run on the GL thread,
     * not the thread that delivered the dialog result.
     */
    static FBShareHelper.ShareCallBack m_shareCallBack = new FBShareHelper.ShareCallBack() {
        @Override
        public void onSuccess() {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeShareSuccess();
                }
            });
        }

        @Override
        public void onFailure() {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeShareFail();
                }
            });
        }
    };

    /**
     * Work is posted to the main looper, so this returns before it runs. A new unopened session
     * replaces a missing or closed one, giving login and FBShareHelper.onClickLogin a session to
     * open.
     */
    public static void init() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Session session = Session.getActiveSession();
                if (session == null || session.getState().isClosed()) {
                    session = new Session.Builder(Cocos2dxActivity.getContext()).build();
                    Session.setActiveSession(session);
                }
            }
        });
    }

    /**
     * An unopened active session is opened with login UI; an open one skips the UI. Both paths
     * report nativeLoginSuccessful first and nativeRequestMeSuccessful only after the "me" request
     * returns a user.
     */
    public static void login() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                Session session = Session.getActiveSession();
                if (!session.isOpened()) {
                    Session.openActiveSession((Activity) Cocos2dxActivity.getContext(), true, new Session.StatusCallback() {
                        @Override
                        public void call(final Session session, SessionState state, Exception exception) {
                            // logout closes the active session, clears cached data and posts init
                            // to build a fresh unopened session.
                            if (exception != null) {
                                logout();
                            }
                            // The native side is notified only when the session is open. An error,
                            // or a later close of this session (logout), reports nothing.
                            if (session.isOpened()) {
                                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        nativeLoginSuccessful();
                                    }
                                });
                                // Runs on each open-state callback, so every token update also
                                // re-reports login and refetches the user; a null user clears the
                                // cached fields.
                                Request.newMeRequest(session, new Request.GraphUserCallback() {
                                    @Override
                                    public void onCompleted(GraphUser user, Response response) {
                                        if (null != user) {
                                            setUser(user);
                                            setLoginStatus(true);
                                            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nativeRequestMeSuccessful();
                                                }
                                            });
                                        } else {
                                            clearData();
                                        }
                                    }
                                }).executeAsync();
                            }
                        }

                    });
                } else {
                    // Already open: the same two-step report is made without showing any login UI.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            nativeLoginSuccessful();
                        }
                    });
                    Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (null != user) {
                                setUser(user);
                                setLoginStatus(true);
                                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        nativeRequestMeSuccessful();
                                    }
                                });
                            } else {
                                clearData();

                            }
                        }
                    }).executeAsync();
                }

            }
        });
    }

    /**
     * Expects a non-null user; both callers check before calling.
     */
    public static void setUser(GraphUser user) {
        m_user = user;
        m_userName = m_user.getUsername();
        m_userId = m_user.getId();
    }

    /**
     * true copies the token from the active session, which must exist; false clears every cached
     * field.
     */
    public static void setLoginStatus(boolean bStatus) {
        m_bLoged = bStatus;
        if (m_bLoged) {
            m_accessToken = Session.getActiveSession().getAccessToken();
        } else {
            clearData();
        }
    }

    /**
     * Does nothing when there is no context or createShareHelper has not run; the context must be
     * an Activity for the cast.
     */
    public static void share(final String name, final String caption, final String description, final String link, final String picture) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = Cocos2dxActivity.getContext();
                if (context != null && m_faceBookShareHelper != null) {
                    m_faceBookShareHelper.shareFacebook((Activity) context, name, caption, description, link, picture);
                }
            }
        });
    }

    /**
     * Later calls keep the first helper and ignore their context; the context must be an Activity.
     */
    public static void createShareHelper(Context context) {
        if (m_faceBookShareHelper == null) {
            m_faceBookShareHelper = new FBShareHelper((Activity) context, m_shareCallBack);
        }
    }

    /**
     * Reads the session state directly, so it can differ from m_bLoged, which is set only after a
     * user is fetched.
     */
    public static boolean isLogin() {

        Session session = Session.getActiveSession();
        if (session != null) {
            return session.isOpened();
        } else {
            return false;
        }
    }

    /**
     * With no active session nothing happens, and cached data stays as it is.
     */
    public static void logout() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
            clearData();
            init();
        }
    }

    /**
     * Resets only the cached user data; the Facebook session is left alone.
     */
    public static void clearData() {
        m_user = null;
        m_accessToken = null;
        m_bLoged = false;
        m_userId = null;
        m_userName = null;
    }

    public static String getAccessToken() {
        return m_accessToken;
    }

    /**
     * Null before a successful "me" request and after clearData.
     */
    public static String getUserId() {
        return (m_user != null) ? m_user.getId() : null;
    }

    public static String getUserName() {
        return (m_user != null) ? m_user.getName() : null;
    }

    /**
     * Reports app activation only once a user has been cached by login.
     */
    public static void adChecking(Context context, String appId) {
        if (null != m_user) {
            AppEventsLogger.activateApp(context, appId);
        }
    }

    public native static void nativeShareSuccess();

    public native static void nativeShareFail();

    /**
     * Call from the Activity's onCreate after createShareHelper; if the helper is made later, its
     * UiLifecycleHelper is never built and the other forwards reach a null helper.
     */
    public static void shareOnCreate(Bundle savedInstanceState) {
        if (m_faceBookShareHelper != null) {
            m_faceBookShareHelper.onCreate(savedInstanceState);
        }
    }

    public static void shareOnResume() {
        if (m_faceBookShareHelper != null) {
            m_faceBookShareHelper.onResume();
        }
    }

    public static void shareOnPause() {
        if (m_faceBookShareHelper != null) {
            m_faceBookShareHelper.onPause();
        }
    }

    public static void shareOnSaveInstanceState(Bundle outState) {
        if (m_faceBookShareHelper != null) {
            m_faceBookShareHelper.onSaveInstanceState(outState);
        }
    }

    /**
     * Forwarding here is how native share dialog results reach FBShareHelper.dialogCallback and
     * then the native share handlers.
     */
    public static void shareOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_faceBookShareHelper != null) {
            m_faceBookShareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
