// Stand-in for the Egret runtime (an engine, not rebuilt here): it runs no game. It logs what the
// app asks of it, and sendFromGame plays the game's side of the named interfaces.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    public boolean initialize(String gameUrl) {
        Log.i(TAG, "initialize " + gameUrl);
        // Always reports success without loading gameUrl, unlike the Egret runtime, which starts
        // the game from it.
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** A message to the game: logged under the interface's name. */
    public void callExternalInterface(String name, String message) {
        Log.i(name, message);
    }

    public void exitGame() {
        // Stops nothing here, whereas the Egret runtime ends the running game.
        Log.i(TAG, "exitGame");
    }

    /** The game's side: a message from the game's script to the app's interface of that name. */
    public void sendFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface != null) {
            nativeInterface.callback(message);
        }
    }
}
