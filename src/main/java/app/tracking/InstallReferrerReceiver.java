/*
 * Stores the referrer extra of an install-referrer broadcast in LocalStore's kv table, where
 * DeviceUtils.getReferrer reads it back.
 */
package app.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the referrer of com.android.vending.INSTALL_REFERRER for DeviceUtils.getReferrer.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    static final String KEY_REFERRER = "db_install_referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A broadcast without the extra leaves any earlier referrer in place; one with the extra
        // replaces it.
        if (referrer != null) {
            LocalStore.getSession(context).putString(KEY_REFERRER, referrer);
        }
    }
}
