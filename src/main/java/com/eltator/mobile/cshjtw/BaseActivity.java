/*
 * A template for the game's activity. onCreate stores the activity and runs initialize, which
 * builds the Egret runtime, lets the subclass register its game interfaces on it, and then starts
 * the SDK. The subclass supplies initEltaTor and the hooks. It must call getGameUrl before
 * enterGame, since enterGame loads whatever gameUrl holds and it is null until then.
 */
package com.eltator.mobile.cshjtw;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.game.zhangwan.cshj.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/** Starts the game runtime and the SDK; MainActivity fills in both. */
public abstract class BaseActivity extends Activity {
    /**
     * Named after the concrete subclass, not after BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Activity activity;
    /** True while the next login is a re-login, after a logout or an account deletion. */
    protected boolean isLogout = false;
    protected EgretNativeAndroid nativeAndroid;
    private String gameUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        initialize();
    }

    /** A new runtime with the game's interfaces, then the SDK, whose login leads to enterGame. */
    protected void initialize() {
        nativeAndroid = new EgretNativeAndroid(this);
        // The runtime must exist before this hook, which registers on nativeAndroid.
        setExternalInterfaces();
        initEltaTor();
    }

    protected abstract void initEltaTor();

    protected void setExternalInterfaces() {
    }

    protected void checkUIMsg(Message msg) {
    }

    protected void getGameUrl() {
        gameUrl = getString(R.string.game_url);
    }

    /** Loads the game, again after a logout, and shows the runtime in place of the login screen. */
    protected void enterGame() {
        nativeAndroid.initialize(gameUrl);
        // Replacing the content view drops the login layout, so its views can no longer be found
        // once the game shows.
        setContentView(nativeAndroid.getRootFrameLayout());
    }
}
