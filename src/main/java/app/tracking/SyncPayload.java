/*
 * Pairs one DeviceInfo under "g_info" with an event list under "g_event", so one upload carries
 * both. It is used for active-event and new-user uploads.
 */
package app.tracking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SyncPayload {
    @SerializedName("g_info")
    public DeviceInfo info;
    @SerializedName("g_event")
    public ArrayList<EventData> events;


    public void setEvents(ArrayList<EventData> events) {
        this.events = events;
    }

    public void setInfo(DeviceInfo info) {
        this.info = info;
    }

}
