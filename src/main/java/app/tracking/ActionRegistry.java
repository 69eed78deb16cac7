/*
 * Maps a string key to an ActionCallback, so a callback can be found again from the key an intent
 * carries. keyOf builds the key, put stores it, and get looks it up in the one shared instance.
 */
package app.tracking;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the callbacks in this process under the key that travels in the intent.
 */
public class ActionRegistry {
    private static final ActionRegistry instance = new ActionRegistry();

    private final ConcurrentHashMap<String, ActionCallback> callbacks = new ConcurrentHashMap<>();

    public static ActionRegistry getInstance() {
        return instance;
    }

    /**
     * A callback of class a.B with identity hash 12345 gets the key "a.B@12345"; a null callback
     * gives a null key.
     */
    public static String keyOf(ActionCallback callback) {
        return callback != null ? callback.getClass().getName() + "@" + System.identityHashCode(callback) : null;
    }

    public void put(String key, ActionCallback callback) {
        callbacks.put(key, callback);
    }

    public ActionCallback get(String key) {
        return key != null ? callbacks.get(key) : null;
    }
}
