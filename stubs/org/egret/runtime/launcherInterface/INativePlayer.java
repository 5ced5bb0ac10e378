// Stand-in for the Egret runtime's player interface (an engine, not rebuilt here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** Receives the messages that the game sends on one named interface. */
    interface INativeInterface {
        void callback(String message);
    }
}
