/*
 * Drives MainActivity from a terminal. Each line of standard input is delivered as a jsToNative
 * message. Because ShadowLog.stream is System.out, every log line is printed, including the
 * replies under nativeToJs. It runs until input ends or reStartApp records a kill of this process.
 */
package com.eltator.mobile.cshjtw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The start: the game's messages from standard input, one JSON a line; the app's log printed. */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        // setup runs the activity through to resumed and visible, so the launch login and game
        // load happen here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the device's battery
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // runToEndOfTasks also runs delayed tasks by advancing the clock, so restart delays pass
        // at once.
        looper.runToEndOfTasks();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while (!ShadowProcess.wasKilled(Process.myPid()) && (line = in.readLine()) != null) {
            activity.nativeAndroid.sendFromGame("jsToNative", line);
            looper.runToEndOfTasks();
            // replies from background threads, such as nativePay's order
            Thread.sleep(500);
            // Delivers callbacks posted while this thread slept; anything slower than 500 ms shows
            // up after the next input line.
            looper.runToEndOfTasks();
        }
    }
}
