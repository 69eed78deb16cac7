/*
 * Sends three kinds of status report, and tracks whether each has been sent with a "1"/"0" flag in
 * LocalStore. The new-user and device-info reports are retried on each sync until one post
 * succeeds; after that their flag skips them for good. Saved properties are merged into one stored
 * JSON object, and each save that changes it resets its flag to "0", so the next sync posts it
 * again. onSync runs new-user, then info, then properties. onSaveEvent handles only the properties
 * type.
 */
package app.tracking;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

@TaskInfo(name = "StatusTask")
public class StatusSyncTask extends BaseTask {
    private Gson gson = new Gson();

    public StatusSyncTask(Context context) {
        this.context = context;
    }

    /**
     * Data identical to the stored JSON returns true and changes nothing. Otherwise the new map is
     * merged into the stored one, with new values winning, e.g. stored {a:1,b:2} plus new
     * {b:3,c:4} gives {a:1,b:3,c:4}. With nothing stored, the new data is kept as parsed. Returns
     * false for empty input, data that parses to null, or any exception.
     */
    private boolean saveProperties(String data) {
        if (data != null && data.length() > 0) {
            try {
                LocalStore.StoreSession session = LocalStore.getSession(context);
                String oldValue = session.getString("db_status_new_properties_value");
                if (data.equals(oldValue)) {
                    return true;
                } else {
                    PropertiesData newPropertiesData = gson.fromJson(data, PropertiesData.class);
                    // On the first save oldValue is null, and Gson returns null for null input, so
                    // the else branch below stores the new data alone.
                    PropertiesData oldPropertiesData = gson.fromJson(oldValue, PropertiesData.class);
                    if (newPropertiesData == null) {
                        return false;
                    }
                    if (oldPropertiesData != null && oldPropertiesData.getProperties()!=null) {
                        oldPropertiesData.getProperties().putAll(newPropertiesData.getProperties());
                        // Removes any entry under a null key before the merged map is stored.
                        oldPropertiesData.getProperties().remove(null);
                        data = gson.toJson(oldPropertiesData);
                    } else {
                        data = gson.toJson(newPropertiesData);
                    }
                    if (data!=null) {
                        Logger.debug( "saveProperties data:" + data);
                        session.putString("db_status_new_properties_value", data);
                        // Resetting the sent flag to "0" makes the next syncProperties post the
                        // merged JSON.
                        session.putString("db_status_new_properties_key", "0");
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true only when the info report was already sent. A call that posts returns false
     * even if the post succeeds, and only the stored flag records that success.
     */
    private boolean syncInfo(String type) {
        boolean ret = false;
        try {
            LocalStore.StoreSession session = LocalStore.getSession(context);
            if ("1".equals(session.getString("db_status_new_info_key"))) {
                ret = true;
            } else {
                DeviceInfo deviceInfo = DeviceInfoCollector.buildInfo(context);
                String data = gson.toJson(deviceInfo);
                Logger.debug( "syncInfo data:" + data);
                if (post(type, data.getBytes("utf-8"))) {
                    session.putString("db_status_new_info_key", "1");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Posts an event with the first install time and version code, and no action, together with
     * the device info. As with syncInfo, a call that posts returns false.
     */
    private boolean syncNewUser(String type) {
        boolean ret = false;
        try {
            LocalStore.StoreSession session = LocalStore.getSession(context);
            if ("1".equals(session.getString("db_status_new_user_key"))) {
                ret = true;
            } else{
                EventData eventData = new EventData();
                eventData.setTimestamp(DeviceUtils.getFirstInstallTime(context));
                eventData.setVersion(DeviceUtils.getVersionCode(context));
                SyncPayload syncPayload = new SyncPayload();
                syncPayload.setInfo(DeviceInfoCollector.buildInfo(context));
                ArrayList<EventData> eventList = new ArrayList<>();
                eventList.add(eventData);
                syncPayload.setEvents(eventList);
                String data = gson.toJson(syncPayload);
                Logger.debug( "syncNewUser data:" + data);
                if (post(type, data.getBytes("utf-8"))) {
                    session.putString("db_status_new_user_key", "1");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true when the properties were already sent or nothing is stored. Returns false
     * whenever it attempts a post, and sets the flag to "1" only when the post succeeds.
     */
    private boolean syncProperties(String type) {
        try {
            LocalStore.StoreSession session = LocalStore.getSession(context);
            if ("1".equals(session.getString("db_status_new_properties_key"))) {
                return true;
            }
            String data = session.getString("db_status_new_properties_value");
            if (data == null || data.length() <= 0) {
                return true;
            }
            Logger.debug( "syncProperties data:" + data);
            if (post(type, data.getBytes("utf-8"))) {
                session.putString("db_status_new_properties_key", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected String buildUrl(String type) {
        // A type matching none of the branches leaves the path empty, so the URL is just the base
        // URL. The result is null when no config is loaded.
        String path = "";
        if ("anay_status_task_new_user".equals(type)) {
            path = "/nw/nn";
        } else if ("anay_status_task_properties".equals(type)) {
            path = "/nw/np";
        } else if ("anay_status_task_new_info".equals(type)) {
            path = "/nw/nu";
        }
        ServerConfig config = ConfigManager.getInstance(context).getConfig();
        return config != null ? config.getBaseUrl() + path : null;
    }

    @Override
    public void onSync() {
        Logger.debug("onSyncEvent");
        syncNewUser("anay_status_task_new_user");
        syncInfo("anay_status_task_new_info");
        syncProperties("anay_status_task_properties");
    }

    @Override
    public void onSaveEvent(String type, String data) {
        Logger.debug( "onSaveEvent action:" + type + " data:" +data);
        if("anay_status_task_properties".equals(type)){
            saveProperties(data);
        }
    }
}
