package app.tracking;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the server settings from the app's manifest meta-data.
 */
public class ConfigManager {
    static final String KEY_BASE_URL = "app.tracking.BASE_URL";
    static final String KEY_APP_ID = "app.tracking.APP_ID";
    static final String KEY_APP_KEY = "app.tracking.APP_KEY";
    static final String KEY_CONFIG_VERSION = "app.tracking.CONFIG_VERSION";
    static final String KEY_BUNDLE_ID = "app.tracking.BUNDLE_ID";

    private static volatile ConfigManager instance;

    private final Context context;
    private ServerConfig config;

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Built once from the meta-data; null while the app's info can't be read.
     */
    public synchronized ServerConfig getConfig() {
        if (config == null) {
            Bundle metaData = getMetaData(context);
            if (metaData != null) {
                ServerConfig serverConfig = new ServerConfig();
                serverConfig.setBaseUrl(getString(metaData, KEY_BASE_URL));
                serverConfig.setAppId(getString(metaData, KEY_APP_ID));
                serverConfig.setAppKey(getString(metaData, KEY_APP_KEY));
                serverConfig.setConfigVersion(getString(metaData, KEY_CONFIG_VERSION));
                config = serverConfig;
            }
        }
        return config;
    }

    /**
     * The app's meta-data, empty when it has none, or null when its info can't be read.
     */
    static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : new Bundle();
        } catch (Exception e) {
            Logger.info("getMetaData exception:" + e);
            return null;
        }
    }

    // Android keeps a numeric android:value as a number, so any value is read as text.
    private static String getString(Bundle metaData, String key) {
        Object value = metaData.get(key);
        return value != null ? value.toString() : null;
    }
}
