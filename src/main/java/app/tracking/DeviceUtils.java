/*
 * Reads app, device, location, network and install values one at a time, each from its own
 * platform source. The package facts come from a fresh getPackageInfo call on every getter. The
 * referrer and the device uuid come from LocalStore's kv table. The bundle id comes from the
 * manifest meta-data through ConfigManager.getMetaData.
 */
package app.tracking;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Reads the device and app values that DeviceInfoCollector sends. Each gives null, 0 or false when
 * its source is absent or refused.
 */
public class DeviceUtils {
    /**
     * Folders probed by isRooted, each joined with "su"; for example, "/system/xbin/" becomes
     * "/system/xbin/su".
     */
    private static final String[] SU_FOLDERS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};

    /**
     * Gives null instead of throwing when the package can't be read, and the four getters below
     * turn that null into 0 or null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    public static long getFirstInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.firstInstallTime : 0;
    }

    public static long getLastUpdateTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.lastUpdateTime : 0;
    }

    public static String getDpi(Context context) {
        // Returned as text; a density of 480 gives "480".
        return Integer.toString(context.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * Writes into the caller's point instead of returning a value, so the point keeps its old
     * values when no window service is available.
     */
    public static void fillScreenSize(Context context, Point point) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(point);
        }
    }

    /**
     * Needs both the coarse-location permission and a present geocoder; without either it returns
     * null before it touches the location service.
     */
    public static Address getLastAddress(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || !Geocoder.isPresent()) {
            return null;
        }
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider's cached fix is used, so no new location request is made,
            // and a device with no cached fix gives null.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                return null;
            }
            // Asks for at most one address and returns the first; geocoder errors are caught below
            // and logged.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;
        } catch (Exception e) {
            Logger.info("getLastAddress exception:" + e);
            return null;
        }
    }

    public static String getNetworkProvider(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A network that exists but isn't connected counts as none.
            return info != null && info.isConnected() ? info.getTypeName() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getReferrer(Context context) {
        // Reads what InstallReferrerReceiver stored under its key, so this is null until that
        // broadcast has arrived.
        return LocalStore.getSession(context).getString(InstallReferrerReceiver.KEY_REFERRER);
    }

    public static String getLocaleName(Context context) {
        return Locale.getDefault().toString();
    }

    public static String getInstaller(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only a missing package gives false; any other exception from the package manager reaches the
     * caller.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true at the first folder that holds a file named su, and stops checking there.
     */
    public static boolean isRooted() {
        for (String folder : SU_FOLDERS) {
            if (new File(folder + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the secure setting named advertising_id, which is null when it is unset.
     */
    public static String getAdId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    /**
     * Made on the first call and kept, so every later call gives the same id.
     */
    public static synchronized String getUuid(Context context) {
        // The method is synchronized on the class, so two threads in this process can't both find
        // no uuid and store different ones.
        LocalStore.StoreSession session = LocalStore.getSession(context);
        String uuid = session.getString("db_device_uuid");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            session.putString("db_device_uuid", uuid);
        }
        return uuid;
    }

    /**
     * Read with getInt, so a value stored as text also gives 0, as does a missing key or
     * unreadable app info.
     */
    public static int getBundleId(Context context) {
        Bundle metaData = ConfigManager.getMetaData(context);
        return metaData != null ? metaData.getInt(ConfigManager.KEY_BUNDLE_ID, 0) : 0;
    }

    /**
     * The device's current day, yyyyMMdd.
     */
    public static String getDeviceTag() {
        // Locale.US keeps the digits and the format fixed whatever the device locale is, so the
        // tag is always eight ASCII digits.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
