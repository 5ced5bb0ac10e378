/*
 * The delay is STOP_DELAY_TIME, 2 s, timed on a Handler. Each start command schedules its own
 * relaunch, and stopSelf follows only after the launch. Binding is not offered.
 */
package cn.sh;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Runs in a process of its own, so it outlives the app's process: after a moment it starts the
 * app of the package named in the "PackageName" extra again, then stops.
 */
public class killSelfService extends Service {
    private static final long STOP_DELAY_TIME = 2000;
    /**
     * Created with the service on the main thread, so the delayed relaunch runs on the main
     * looper.
     */
    private final Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String packageName = intent.getStringExtra("PackageName");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
                // Required when an activity is started from a service context, which has no task
                // of its own.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
                killSelfService.this.stopSelf();
            }
        }, STOP_DELAY_TIME);
        // The default Service result is START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
