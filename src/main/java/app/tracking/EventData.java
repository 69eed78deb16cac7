/*
 * Describes one analytics event, serialised by Gson under short keys. The tasks either build it
 * directly or parse it back from stored JSON before uploading.
 */
package app.tracking;

import com.google.gson.annotations.SerializedName;

public class EventData {
    @SerializedName("g_ver")
    private int version;
    @SerializedName("g_val")
    private String value;
    @SerializedName("g_cnt")
    private int count;
    @SerializedName("g_cat")
    private String category;
    @SerializedName("g_lab")
    private String label;
    @SerializedName("g_act")
    private String action;
    @SerializedName("g_extra")
    private String extra;
    @SerializedName("g_eid")
    private String eventId;
    @SerializedName("g_ts")
    private long timestamp;

    /**
     * count starts at 1, so an event built in code counts once. Gson uses this no-argument
     * constructor too, so stored JSON without "g_cnt" also parses with a count of 1.
     */
    public EventData() {
        count = 1;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Holds milliseconds, taken from the current time or the first install time. syncCountEvents
     * overwrites it with the time stored in the count row.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
