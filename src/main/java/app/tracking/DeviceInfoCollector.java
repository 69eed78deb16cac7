/*
 * Builds a new DeviceInfo on every call from package, build, locale, screen, address, network,
 * install and config lookups made through DeviceUtils and ConfigManager. Nothing is cached, so
 * each upload that calls it repeats every lookup.
 */
package app.tracking;

import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.os.Build;

import java.util.Locale;

public class DeviceInfoCollector {
    public static DeviceInfo buildInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.setPackageName(context.getPackageName());
        info.setVersionCode(Integer.toString(DeviceUtils.getVersionCode(context)));
        info.setVersionName(DeviceUtils.getVersionName(context));
        info.setAppInstallTs(Long.toString(DeviceUtils.getFirstInstallTime(context) / 1000));
        info.setDeviceBrand(Build.BRAND);
        info.setDeviceModel(Build.MODEL);
        // Prefixes the SDK level, e.g. level 28 becomes "android28".
        info.setOsVersion("android" + Build.VERSION.SDK_INT);
        info.setChannel(ConfigManager.getInstance(context).getConfig().getAppId());
        info.setLanguage(Locale.getDefault().getLanguage());
        info.setDpi(DeviceUtils.getDpi(context));

        // fillScreenSize writes into the Point it is given, and x and y are then copied as width
        // and height.
        Point p = new Point();
        DeviceUtils.fillScreenSize(context, p);
        info.setScreenWidth(p.x);
        info.setScreenHeight(p.y);

        // With no address, all six address fields keep their defaults.
        Address address = DeviceUtils.getLastAddress(context);
        if (address != null) {
            info.setLatitude(address.getLatitude());
            info.setLongitude(address.getLongitude());
            info.setCountry(address.getCountryName());
            info.setProvince(address.getAdminArea());
            info.setCity(address.getLocality());
            info.setCountryCode(address.getCountryCode());
        }

        info.setNetworkProvider(DeviceUtils.getNetworkProvider(context));
        info.setNetworkType(DeviceUtils.getNetworkType(context));

        info.setReferrer(DeviceUtils.getReferrer(context));
        info.setLocaleName(DeviceUtils.getLocaleName(context));
        info.setInstaller(DeviceUtils.getInstaller(context));
        info.setInstallChannel("gp");
        // Each installed-package check is stored as "1" or "0".
        info.setFacebookInstalled(DeviceUtils.isPackageInstalled(context, "com.facebook.katana") ? "1" : "0");
        info.setGooglePlayInstalled(DeviceUtils.isPackageInstalled(context, "com.android.vending") ? "1" : "0");
        info.setRoot(DeviceUtils.isRooted() ? "1" : "0");
        info.setSource(ConfigManager.getInstance(context).getConfig().getAppKey());
        info.setTrackingId(ConfigManager.getInstance(context).getConfig().getConfigVersion());
        info.setAdId(DeviceUtils.getAdId(context));
        info.setUuid(DeviceUtils.getUuid(context));
        info.setFirstInstall(DeviceUtils.getFirstInstallTime(context));
        info.setLastUpdate(DeviceUtils.getLastUpdateTime(context));
        info.setBundleId(Integer.toString(DeviceUtils.getBundleId(context)));
        return info;
    }
}
