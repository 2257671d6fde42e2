/*
 * Stand-in for the Titanium SDK (a host program, served by no registry): a service that runs one
 * of the app's bundled scripts, again after each interval (the start intent's "interval" extra,
 * in milliseconds) while it runs. There is no JavaScript engine here, so each run of the script
 * is recorded in the log instead.
 */
package ti.modules.titanium.android;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public class TiJSIntervalService extends Service {
    private static final String TAG = "TiJSIntervalService";

    private final String url;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;
    private final Runnable run = new Runnable() {
        public void run() {
            Log.i(TAG, "running " + url);
            if (interval > 0) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public TiJSIntervalService(String url) {
        this.url = url;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(run);
        interval = intent == null ? 0 : intent.getLongExtra("interval", 0);
        run.run();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(run);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
