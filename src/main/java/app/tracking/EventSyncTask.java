/*
 * Stores analytics events in LocalStore and later uploads them in batches of up to 50. onSaveEvent
 * routes data by type: active events are kept at most once per device-tag and version-code sign,
 * counted events go to a count table, and other events go to a plain event store. Every save call
 * also tries to record a daily-active event. onSync records daily-active, then uploads active
 * events with device info, then plain events, then counted events. Rows are deleted only after
 * their post succeeds, so a failed post leaves them for the next sync.
 */
package app.tracking;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@TaskInfo(name = "EventTask")
public class EventSyncTask extends BaseTask {
    private Gson gson = new Gson();

    public EventSyncTask(Context context) {
        this.context = context;
    }


    /**
     * Fetches up to 50 stored JSON strings for storeKey, parses each into EventData and posts them
     * as one EventBatch. Returns true when there is nothing to send or the post succeeds. Returns
     * false on a failed post or any exception.
     */
    private boolean syncEventBatch(String type, String storeKey) {
        boolean ret = true;
        try {
            LocalStore.StoreSession session = LocalStore.getSession(context);
            EventBatch eventBatch = new EventBatch();
            ArrayList<Long> ids = new ArrayList<>();
            // fetch fills ids with the row ids of the returned items. Exactly those ids are
            // removed after a successful post, so events saved while the post is running stay
            // stored.
            List<String> items = session.fetch(50, ids, storeKey);
            eventBatch.events = new ArrayList<>();
            for (String item : items) {
                EventData eventData = gson.fromJson(item, EventData.class);
                eventBatch.events.add(eventData);
            }

            // An empty fetch sends no request and counts as success.
            if (eventBatch.events != null && eventBatch.events.size() > 0) {
                String data = gson.toJson(eventBatch);
                Logger.debug("syncEvent event data:" + data + " key:" + storeKey);
                if (post(type, data.getBytes("utf-8"))) {
                    session.remove("event", ids);
                } else {
                    ret = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Like syncEventBatch, but reads count rows and deletes from "event_count". Each row's event
     * JSON is parsed first, then the row's count and time replace the parsed values. For example,
     * a row with count 3 and time T becomes EventData with g_cnt 3 and g_ts T.
     */
    private boolean syncCountEvents(String type) {
        boolean ret = true;
        try {
            LocalStore.StoreSession session = LocalStore.getSession(context);
            EventBatch eventBatch = new EventBatch();
            ArrayList<Long> ids = new ArrayList<>();
            List<EventRecord> eventRecords = session.fetch(50, ids);
            eventBatch.events = new ArrayList<>();
            for (EventRecord eventRecord : eventRecords) {
                EventData eventData = gson.fromJson(eventRecord.event, EventData.class);
                eventData.setCount(eventRecord.count);
                eventData.setTimestamp(eventRecord.time);
                eventBatch.events.add(eventData);
            }

            if (eventBatch.events != null && eventBatch.events.size() > 0) {
                String data = gson.toJson(eventBatch);
                Logger.debug("syncCountEvent event data:" + data);
                if (post(type, data.getBytes("utf-8"))) {
                    session.remove("event_count", ids);
                } else {
                    ret = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Like syncEventBatch, but wraps the events in a SyncPayload together with a fresh DeviceInfo.
     * The device info is collected only when there are events to send.
     */
    private boolean syncEventWithInfo(String type, String storeKey) {
        boolean ret = true;
        try {
            LocalStore.StoreSession session = LocalStore.getSession(context);
            SyncPayload syncPayload = new SyncPayload();
            ArrayList<Long> ids = new ArrayList<>();
            List<String> items = session.fetch(50, ids, storeKey);
            syncPayload.events = new ArrayList<>();
            for (String item : items) {
                EventData eventData = gson.fromJson(item, EventData.class);
                syncPayload.events.add(eventData);
            }

            if (syncPayload.events != null && syncPayload.events.size() > 0) {
                syncPayload.setInfo(DeviceInfoCollector.buildInfo(context));
                String data = gson.toJson(syncPayload);
                Logger.debug("syncEvent event data:" + data + " key:" + storeKey);
                if (post(type, data.getBytes("utf-8"))) {
                    session.remove("event", ids);
                } else {
                    ret = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Builds a "daily_active" event with the current time in milliseconds and the app version
     * code. saveActiveEvent stores it only if the device-tag and version-code sign under the
     * daily-active key has changed. Failures are logged and swallowed.
     */
    private void saveDailyActive() {
        try {
            EventData eventData = new EventData();
            eventData.setAction("daily_active");
            eventData.setTimestamp(System.currentTimeMillis());
            eventData.setVersion(DeviceUtils.getVersionCode(context));
            saveActiveEvent("db_event_task_daily_active_date", gson.toJson(eventData));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("saveDailyActive exception");
        }
    }

    /**
     * If data parses as an EventRecord with a positive count and a non-null event, only the inner
     * event text and the count go to saveCount. Anything else, including data that fails to parse,
     * is stored whole under the plain event key. For example, {"g_event":"{...}","g_count":2} is
     * counted, while {"g_act":"x"} has count 0 and is stored as a plain event. Always returns
     * false.
     */
    private boolean saveEvent(String data) {
        if (data != null && data.length() > 0) {
            try {
                LocalStore.StoreSession session = LocalStore.getSession(context);
                EventRecord event = null;
                try {
                    event = gson.fromJson(data, EventRecord.class);
                } catch (Exception e) {
                }

                if (event != null && event.count > 0 && event.event != null) {
                    Logger.debug("saveEvent countable data:" + data);
                    session.saveCount(event.event, event.count);
                } else {
                    Logger.debug("saveEvent event data:" + data);
                    session.save(data , "db_event_task_event_key");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds a sign by joining the device tag and the version code as text, e.g. tag "abc" and
     * code 12 give "abc12". If the sign stored under activeKey matches, nothing is saved and the
     * method returns true. Otherwise the data is saved under the active-events key and the new
     * sign is recorded; that path, empty input and failures all return false.
     */
    private boolean saveActiveEvent(String activeKey, String data) {
        boolean ret = false;
        if (data != null && data.length() > 0) {
            try {
                LocalStore.StoreSession session = LocalStore.getSession(context);
                String storedSign = session.getString(activeKey);
                String sign = DeviceUtils.getDeviceTag() + DeviceUtils.getVersionCode(context);
                if (storedSign != null && storedSign.equals(sign)) {
                    ret = true;
                } else {
                    Logger.debug("saveActiveEvent key:" + activeKey + " data:" + data);
                    session.save(data, "db_event_task_active_key");
                    // The sign is written after the event is saved. If saving throws, the sign is
                    // not updated and the next call tries again.
                    session.putString(activeKey, sign);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void onSync() {
        // Recording daily-active first lets the active-event upload just after it include a newly
        // stored event.
        saveDailyActive();
        Logger.debug("onSyncEvent");
        // The type string chooses the endpoint in buildUrl. The store key chooses which stored
        // rows are read.
        syncEventWithInfo("anay_event_task_daily_active", "db_event_task_active_key");
        syncEventBatch("anay_event_task_events", null);
        syncCountEvents("anay_event_task_events");
    }

    @Override
    public void onSaveEvent(String type, String data) {
        Logger.debug("onSaveEvent action:" + type + " data:" +data);
        // Types that match none of these branches are ignored, apart from the saveDailyActive call
        // that follows on every call.
        if ("anay_event_task_daily_active".equals(type)) {
            saveActiveEvent("db_event_task_daily_active_date", data);
        } else if ("anay_event_task_real_active".equals(type)) {
            saveActiveEvent("db_event_task_real_active_date", data);
        } else if ("anay_event_task_events".equals(type)) {
            saveEvent(data);
        }
        saveDailyActive();
    }

    @Override
    protected String buildUrl(String type) {
        String path = "anay_event_task_daily_active".equals(type) ? "/nw/nx" : "/nw/ne";
        ServerConfig config = ConfigManager.getInstance(context).getConfig();
        return config != null ? config.getBaseUrl() + path : null;
    }

}
