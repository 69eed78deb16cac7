/*
 * Describes a counted event: the event's own JSON as text, a time, and how many times it occurred.
 * saveEvent parses incoming data into this shape, and syncCountEvents reads count rows back into
 * it.
 */
package app.tracking;

import com.google.gson.annotations.SerializedName;

public class EventRecord {
    @SerializedName("g_event")
    public String event;
    @SerializedName("g_time")
    public long time;
    @SerializedName("g_count")
    public int count;
}
