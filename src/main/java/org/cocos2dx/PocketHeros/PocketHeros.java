/*
 * Activity that hosts the game. Its class initialiser loads the native library before any instance
 * exists, and onCreate hands the activity to the push, Google+ and Facebook bridges. Each
 * lifecycle callback runs the superclass step first, then forwards to the Facebook share helper so
 * that the helper follows the same lifecycle. Activity results go to both Facebook and Google+.
 */
package org.cocos2dx.PocketHeros;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.tool.XgPushApi;
import org.obdevex.facebook.facebookapi;
import org.obdevex.googleplus.googleplusapiwraper;

/**
 * The game screen: loads the game's native library and joins the Java bridges that it calls.
 */
public class PocketHeros extends Cocos2dxActivity {
    static {
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XgPushApi.setContext(this);
        googleplusapiwraper.setActivityContext(this);
        facebookapi.createShareHelper(this);
        facebookapi.shareOnCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        facebookapi.shareOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        facebookapi.shareOnPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookapi.shareOnSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookapi.shareOnActivityResult(requestCode, resultCode, data);
        googleplusapiwraper.handleActivityResult(requestCode, resultCode, data);
    }
}
