/*
 * Wraps a string map under "g_properties". StatusSyncTask parses both stored and incoming property
 * JSON into this class to merge them. getProperties returns the map object itself, so changes made
 * through it change this instance.
 */
package app.tracking;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PropertiesData {
    @SerializedName("g_properties")
    private HashMap<String, String> properties;

    public HashMap<String, String> getProperties() {
        return properties;
    }
}
