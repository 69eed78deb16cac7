/*
 * Builds an Intent that asks MonService to handle a register, unregister or RPC request, then
 * starts the service. Callers create a request through a static factory and chain setters and
 * adders; the subclass adders also set bits in flags. send() runs applyFlags, which combines flags
 * and the callback into regFlag, then fillCommands, which may add a command list to extras. It
 * then stores the callback in ActionRegistry under its key and puts the key, regFlag, origin and
 * extras on the intent. fillCommands reads regFlag, and the extras are copied after fillCommands
 * runs, so this call order must be kept.
 */
package app.tracking;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.android.MonService;

public abstract class ServiceAction {

    /**
     * flags collects bits set by the adder methods. regFlag is worked out from flags in applyFlags
     * and is the value sent.
     */
    protected String action;
    protected int flags;
    protected ActionCallback callback;
    protected String origin;
    protected HashMap<String, Object> extras;

    /**
     * A regFlag of 0 is treated as unset and is not put on the intent.
     */
    protected int regFlag;

    /**
     * The constructor is private, so only the nested subclasses can extend this class, and callers
     * can create requests only through the static factories.
     */
    private ServiceAction(String action) {
        this.action = action;
    }

    public static RegisterAction newRegister() {
        return new RegisterAction("register_action");
    }
    public static UnregisterAction newUnregister() {
        return new UnregisterAction("unregister_action");
    }

    public static RpcAction newRpc() {
        return new RpcAction("rpc_action");
    }

    public ServiceAction setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

    public ServiceAction setCallback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Ignores empty keys and null values. The map is created on the first accepted value, and a
     * repeated key overwrites the earlier value.
     */
    public ServiceAction putExtra(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (extras == null) {
                extras = CollectionUtils.newHashMap();
            }
            extras.put(key, value);
        }
        return this;
    }

    public void send(Context context) {
        applyFlags();
        fillCommands();

        Intent intent = new Intent(context, MonService.class);
        intent.setAction(action);
        String key = ActionRegistry.keyOf(callback);
        // The callback is registered and its key sent only when the key is non-empty.
        if (!TextUtils.isEmpty(key)) {
            ActionRegistry.getInstance().put(key, callback);
            intent.putExtra("extra_reg_action_hashcode", key);
        }
        if (regFlag != 0) {
            intent.putExtra("extra_reg_flag", regFlag);
        }
        if (!TextUtils.isEmpty(origin)) {
            intent.putExtra("extra_origin", origin);
        }
        // By this point extras may also hold "extra_reg_commands", added by fillCommands earlier
        // in send().
        if (!CollectionUtils.isEmpty(extras)) {
            intent.putExtra("extra_param", extras);
        }
        MonService.start(context, intent);
    }

    /**
     * Returns false without changing regFlag when the action is empty, or when there is no
     * callback and the action is not unregister. Otherwise regFlag comes from
     * CommandFactory.computeFlags, given the previous regFlag, the callback and flags.
     */
    protected boolean applyFlags() {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        // only the unregister action may be sent without a callback
        if (callback == null && !"unregister_action".equals(action)) {
            return false;
        }

        regFlag = CommandFactory.computeFlags(regFlag, callback, flags);
        return true;
    }

    public abstract void fillCommands();

    /**
     * The commands list starts empty and is passed to CommandFactory.buildCommands. Timer specs
     * and method keys are attached to the matching commands it returns.
     */
    public static class RegisterAction extends ServiceAction {

        private ArrayList<Command> commands = CollectionUtils.newArrayList();
        private ArrayList<TimerSpec> timers;
        private ArrayList<AlarmSpec> alarms;
        private ArrayList<String> methods;

        private RegisterAction(String action) {
            super(action);
        }

        /**
         * 0x1000 is 4096, the command type that fillCommands looks up for timers.
         */
        public RegisterAction addTimer(@NonNull TimerSpec spec) {
            if (timers == null) {
                timers = CollectionUtils.newArrayList();
            }
            timers.add(spec);
            flags |= 0x1000;
            return this;
        }

        /**
         * 0x2000 is 8192, the command type that fillCommands looks up for methods.
         */
        public RegisterAction addMethod(@NonNull String key) {
            if (methods == null) {
                methods = CollectionUtils.newArrayList();
            }
            methods.add(key);
            flags |= 0x2000;
            return this;
        }

        /**
         * Each non-empty list is attached, as a map with one key, to the built command whose type
         * matches. If no such command was built, that list is not sent. The built commands go into
         * extras only when there is at least one.
         */
        @Override
        public void fillCommands() {
            String actionHashCode = ActionRegistry.keyOf(callback);

            // command types: 4096 timer, 4 alarm, 8192 methods
            List<Command> buildCommands = CommandFactory.buildCommands(regFlag, actionHashCode, commands);
            // setParams receives a new map, so each command ends up with only the key set here.
            if (!CollectionUtils.isEmpty(timers)) {
                Command timerCommand = CommandFactory.findCommand(buildCommands, 4096);
                if (timerCommand != null) {
                    HashMap<String, Object> params = CollectionUtils.newHashMap();
                    params.put("extra_reg_timer", timers);
                    timerCommand.setParams(params);
                }
            }
            if (!CollectionUtils.isEmpty(alarms)) {
                Command alarmCommand = CommandFactory.findCommand(buildCommands, 4);
                if (alarmCommand != null) {
                    HashMap<String, Object> params = CollectionUtils.newHashMap();
                    params.put("extra_reg_alarm", alarms);
                    alarmCommand.setParams(params);
                }
            }
            if (!CollectionUtils.isEmpty(methods)) {
                Command methodCommand = CommandFactory.findCommand(buildCommands, 8192);
                if (methodCommand != null) {
                    HashMap<String, Object> params = CollectionUtils.newHashMap();
                    params.put("extra_reg_methods", methods);
                    methodCommand.setParams(params);
                }
            }
            if (!CollectionUtils.isEmpty(buildCommands)) {
                putExtra("extra_reg_commands", buildCommands);
            }
        }
    }

    /**
     * Mirrors RegisterAction, except that timers are identified by name rather than by spec, for
     * removal.
     */
    public static class UnregisterAction extends ServiceAction {

        private ArrayList<Command> commands = CollectionUtils.newArrayList();
        private ArrayList<String> timers;
        private ArrayList<Integer> alarms;
        private ArrayList<String> methods;

        private UnregisterAction(String action) {
            super(action);
        }

        /**
         * Sets the same 0x1000 (4096) timer bit that registering uses.
         */
        public UnregisterAction addTimer(@NonNull String timerName) {
            if (timers == null) {
                timers = new ArrayList<>();
            }
            timers.add(timerName);
            flags |= 0x1000;
            return this;
        }

        @Override
        public void fillCommands() {
            String actionHashCode = ActionRegistry.keyOf(callback);

            List<Command> buildCommands = CommandFactory.buildCommands(regFlag, actionHashCode, commands);
            if (!CollectionUtils.isEmpty(timers)) {
                Command timerCommand = CommandFactory.findCommand(buildCommands, 4096);
                if (timerCommand != null) {
                    HashMap<String, Object> params = CollectionUtils.newHashMap();
                    params.put("extra_reg_timer", timers);
                    timerCommand.setParams(params);
                }
            }
            if (!CollectionUtils.isEmpty(alarms)) {
                Command alarmCommand = CommandFactory.findCommand(buildCommands, 4);
                if (alarmCommand != null) {
                    HashMap<String, Object> params = CollectionUtils.newHashMap();
                    params.put("extra_reg_alarm", alarms);
                    alarmCommand.setParams(params);
                }
            }
            if (!CollectionUtils.isEmpty(methods)) {
                Command methodCommand = CommandFactory.findCommand(buildCommands, 8192);
                if (methodCommand != null) {
                    HashMap<String, Object> params = CollectionUtils.newHashMap();
                    params.put("extra_reg_methods", methods);
                    methodCommand.setParams(params);
                }
            }
            if (!CollectionUtils.isEmpty(buildCommands)) {
                putExtra("extra_reg_commands", buildCommands);
            }
        }
    }

    /**
     * Sends no commands. The method name and its parameters travel in extras.
     */
    public static class RpcAction extends ServiceAction {

        private RpcAction(String action) {
            super(action);
        }

        /**
         * An empty method name changes nothing and sets no flag. Params are added only when
         * non-empty. 0x4000 is 16384.
         */
        public RpcAction setMethodCall(String methodName, HashMap<String, Object> params) {
            if (!TextUtils.isEmpty(methodName)) {
                putExtra("extra_rpc_methodname", methodName);
                if (!CollectionUtils.isEmpty(params)) {
                    putExtra("extra_rpc_params", params);
                }
                flags |= 0x4000;
            }
            return this;
        }

        @Override
        public void fillCommands() {
            // no-op
        }

        /**
         * Needs no callback. It sets regFlag to 16384, the same value as the 0x4000 bit, and
         * ignores flags and any earlier regFlag.
         */
        @Override
        protected boolean applyFlags() {
            if (TextUtils.isEmpty(action)) {
                return false;
            }
            regFlag = 16384;
            return true;
        }
    }

}
