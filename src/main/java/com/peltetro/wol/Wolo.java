package com.peltetro.wol;

import android.content.Intent;
import android.os.Bundle;

import com.peltetro.sdk.SDKDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The Cocos2d-x Lua game's activity: it creates the SDK delegate, which the game's Lua bridge
 * reaches through {@link #sdkDelegate}, and the chat bridge, and hands its lifecycle to the delegate.
 */
public class Wolo extends Cocos2dxActivity {
    /**
     * Static so the Lua bridge can reach the delegate without the activity. Each run of onCreate
     * replaces it.
     */
    public static SDKDelegate sdkDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before any lifecycle callback below runs, because they all use it
        // without a null check.
        sdkDelegate = new SDKDelegate();
        sdkDelegate.initDelegate(this);
        // The chat bridge starts after the delegate is initialised.
        Rongyun.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdkDelegate.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkDelegate.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkDelegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkDelegate.onStop();
    }

    @Override
    protected void onDestroy() {
        // The delegate's onDestroy runs after the activity's own teardown.
        super.onDestroy();
        sdkDelegate.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkDelegate.onActivityResult(requestCode, resultCode, data);
    }
}
