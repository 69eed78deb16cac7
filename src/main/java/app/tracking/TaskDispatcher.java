/*
 * Holds, as one lazily created instance, a StatusSyncTask and an EventSyncTask, and passes every
 * sync or save call to both in that order. getInstance uses double-checked locking on the volatile
 * field, with ConfigManager.class as the lock object.
 */
package app.tracking;

import android.content.Context;

import java.util.Vector;

public class TaskDispatcher {
    private static volatile TaskDispatcher instance;

    private final Vector<TaskListener> tasks = new Vector<>();

    private Context context;

    private TaskDispatcher(Context context) {
        // Only the application context is kept, and it is shared by both tasks. Only the Context
        // given on the first call matters.
        this.context = context.getApplicationContext();
        tasks.add(new StatusSyncTask(this.context));
        tasks.add(new EventSyncTask(this.context));
    }

    /**
     * After the instance exists, the context argument is ignored.
     */
    public static TaskDispatcher getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (ConfigManager.class) {
            if (instance == null) {
                instance = new TaskDispatcher(context);
            }
            return instance;
        }
    }

    public void dispatchSync() {
        for (TaskListener l : tasks) {
            l.onSync();
        }
    }

    /**
     * Every task receives every type, and each one ignores types it does not handle.
     */
    public void dispatchSave(String type, String data) {
        for (TaskListener l : tasks) {
            l.onSaveEvent(type, data);
        }
    }

    public interface TaskListener {
        void onSync();
        void onSaveEvent(String type, String data);
    }
}
