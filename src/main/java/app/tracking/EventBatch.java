/*
 * Wraps a list of EventData so that Gson writes one JSON object with the list under "g_event".
 * EventSyncTask fills it for plain uploads.
 */
package app.tracking;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventBatch {
    @SerializedName("g_event")
    public List<EventData> events;
}
