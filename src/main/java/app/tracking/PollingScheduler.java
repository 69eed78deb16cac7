/*
 * Sets a one-shot wake-up alarm that starts the given service with the given action after interval
 * milliseconds. Intervals under 10 * 1000 ms, i.e. 10 seconds, are ignored without scheduling
 * anything. The PendingIntent uses a fixed request code and FLAG_UPDATE_CURRENT, so repeated calls
 * with the same class and action reuse it. cancel then drops any alarm still pending for that
 * intent before the new one is set. Because the alarm fires once, the caller must schedule again
 * for the next run.
 */
package app.tracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class PollingScheduler {

    public static void schedulePolling(Context context, Class<?> clazz, String action, long interval) {
        if (interval < 10 * 1000) {
            return;
        }
        Logger.debug( "onPolling interval:" + interval);
        Intent intent = new Intent(context, clazz);
        intent.setAction(action);
        PendingIntent operation = PendingIntent.getService(context, 100100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(operation);
        // On KitKat and later, setWindow with a window length of 0 asks for delivery at the exact
        // time. Older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, 0, operation);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, operation);
        }
    }
}
