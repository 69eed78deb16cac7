package app.tracking;

import java.util.HashMap;

/**
 * What the app hands to ServiceAction.setCallback. MonService calls it with type 4096 and the
 * timer's name on each tick, and with type 8192, the method name and its params on each rpc call.
 */
public interface ActionCallback {
    void onAction(int type, String name, HashMap<String, Object> params);
}
