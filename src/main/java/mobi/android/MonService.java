/*
 * Receives intents and keeps two in-memory tables: running timers by name, and rpc method names
 * mapped to callbacks. A register_action intent finds its callback in ActionRegistry by key,
 * starts each timer listed in the 4096 command, and maps each method listed in the 8192 command.
 * An unregister_action intent stops the named timers. An rpc_action intent calls the callback
 * mapped to the method name. Both tables live only as long as this service instance, so a method
 * must be registered before an rpc for it is acted on.
 */
package mobi.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

import app.tracking.ActionCallback;
import app.tracking.ActionRegistry;
import app.tracking.Command;
import app.tracking.CommandFactory;
import app.tracking.Logger;
import app.tracking.TimerSpec;

/**
 * Runs the timers and routes the rpc calls that ServiceAction sends.
 */
public class MonService extends Service {
    /**
     * Bound to the main looper, so ticks run on the main thread, the same thread that runs
     * onStartCommand, and the maps are touched from that one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Runnable> timers = new HashMap<>();
    private final HashMap<String, ActionCallback> methods = new HashMap<>();

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart by the system delivers a null intent, which carries no command to act
        // on.
        if (intent == null) {
            return START_STICKY;
        }
        HashMap<String, Object> param = (HashMap<String, Object>) intent.getSerializableExtra("extra_param");
        if (param == null) {
            return START_STICKY;
        }
        // commands may be null; findCommand then gives null, and the branches below skip their
        // loops.
        List<Command> commands = (List<Command>) param.get("extra_reg_commands");
        Command timerCommand = CommandFactory.findCommand(commands, 4096);
        if ("register_action".equals(intent.getAction())) {
            // The key must name a callback put into ActionRegistry in this same process; otherwise
            // the intent is ignored.
            ActionCallback callback = ActionRegistry.getInstance().get(intent.getStringExtra("extra_reg_action_hashcode"));
            if (callback == null) {
                return START_STICKY;
            }
            if (timerCommand != null && timerCommand.getParams() != null) {
                for (TimerSpec spec : (List<TimerSpec>) timerCommand.getParams().get("extra_reg_timer")) {
                    startTimer(spec, callback);
                }
            }
            Command methodCommand = CommandFactory.findCommand(commands, 8192);
            if (methodCommand != null && methodCommand.getParams() != null) {
                for (String method : (List<String>) methodCommand.getParams().get("extra_reg_methods")) {
                    methods.put(method, callback);
                }
            }
        } else if ("unregister_action".equals(intent.getAction())) {
            if (timerCommand != null && timerCommand.getParams() != null) {
                // Unregister lists plain timer names under the same extra where register lists
                // TimerSpec objects.
                for (String name : (List<String>) timerCommand.getParams().get("extra_reg_timer")) {
                    handler.removeCallbacks(timers.remove(name));
                }
            }
        } else if ("rpc_action".equals(intent.getAction())) {
            String methodName = (String) param.get("extra_rpc_methodname");
            // A method maps to the callback of the latest register that listed it; an unknown name
            // is only logged.
            ActionCallback callback = methods.get(methodName);
            if (callback == null) {
                Logger.info("rpc unknown method:" + methodName);
            } else {
                callback.onAction(8192, methodName, (HashMap<String, Object>) param.get("extra_rpc_params"));
            }
        }
        return START_STICKY;
    }

    private void startTimer(final TimerSpec spec, final ActionCallback callback) {
        // Cancels any timer already running under this name, so registering the same name again
        // restarts it instead of adding a second tick.
        handler.removeCallbacks(timers.remove(spec.getName()));
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                callback.onAction(4096, spec.getName(), null);
                // The callback runs before the next delay is posted, so ticks repeat until
                // removed, spaced by the interval plus the callback's run time.
                handler.postDelayed(this, spec.getInterval());
            }
        };
        timers.put(spec.getName(), tick);
        // The first tick comes one interval after registration, not at once.
        handler.postDelayed(tick, spec.getInterval());
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending tick, so no timer fires after the service is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
