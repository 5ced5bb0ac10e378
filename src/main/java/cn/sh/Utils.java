/*
 * Static helpers for the device facts the game asks about: clipboard copy, network type with Wi-Fi
 * strength, and battery percent. getNetWorkName returns the type and leaves the strength in the
 * shared static netLevel, so netLevel is only meaningful right after that call.
 */
package cn.sh;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

public class Utils {
    /** Wi-Fi signal level (0 to 4) found by the last getNetWorkName; 0 when not on Wi-Fi. */
    public static int netLevel = 0;

    /** 复制到剪贴板 */
    public static void copyStr(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The active network's type name ("WIFI", "MOBILE", …), or "NONE"; sets netLevel. */
    public static String getNetWorkName(Context context) {
        // Reset first, so every path other than Wi-Fi leaves 0 rather than a level from an earlier
        // call.
        netLevel = 0;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // calculateSignalLevel maps the RSSI onto 5 buckets, 0 to 4: -55 dBm or stronger gives
            // 4, and -100 dBm or weaker gives 0.
            netLevel = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
            return "WIFI";
        }
        // Any other connected type is reported by the framework's own type name.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : info.getTypeName();
    }

    /** Battery level in percent, from the sticky battery broadcast. */
    public static int getPowerInfo(Context context, Activity activity) {
        // A null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Multiplying before dividing keeps integer precision: level 50 of scale 200 gives 5000 /
        // 200 = 25, whereas 50 / 200 would give 0. A missing scale counts as 100 and a missing
        // level as 0.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }
}
