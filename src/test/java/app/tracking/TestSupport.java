package app.tracking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.lang.reflect.Field;

/**
 * Does the app's part for tests and the example: the manifest meta-data, and a fresh process
 * state, since Robolectric keeps the library's singletons from one test to the next.
 */
public class TestSupport {
    public static PackageInfo configure(Context context, String baseUrl) throws Exception {
        for (Class<?> clazz : new Class<?>[]{TaskDispatcher.class, ConfigManager.class, LocalStore.class}) {
            Field field = clazz.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString("app.tracking.BASE_URL", baseUrl);
        metaData.putString("app.tracking.APP_ID", "app-1");
        metaData.putString("app.tracking.APP_KEY", "key-1");
        metaData.putInt("app.tracking.CONFIG_VERSION", 3);
        metaData.putInt("app.tracking.BUNDLE_ID", 42);
        info.applicationInfo.metaData = metaData;
        info.versionCode = 7;
        info.versionName = "1.7";
        info.firstInstallTime = 1234567L;
        info.lastUpdateTime = 2345678L;
        return info;
    }
}
