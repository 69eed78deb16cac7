/*
 * Writes debug and info messages to the Android log under the single tag "tracking".
 */
package app.tracking;

import android.util.Log;

public class Logger {
    private static final String TAG = "tracking";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
