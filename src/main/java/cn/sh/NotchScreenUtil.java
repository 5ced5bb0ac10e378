/*
 * One stateless check, read from the decor view's root window insets.
 */
package cn.sh;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

public class NotchScreenUtil {
    /** Whether the activity's window has a display cutout (刘海屏); false before Android 9. */
    public static boolean checkNotchScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // The context must be an Activity or the cast throws; the insets are null until the decor
        // view is attached, which also gives false.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
