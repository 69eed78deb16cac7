/*
 * Tests ServiceAction intents and PollingScheduler alarms under Robolectric. Most tests send
 * register, rpc or unregister intents, pass the started intents to one MonService through deliver,
 * then advance the main looper and check the strings the callback recorded in calls. The last test
 * reads PollingScheduler's alarm through the AlarmManager shadow.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mobi.android.MonService;

@RunWith(RobolectricTestRunner.class)
public class ServiceActionTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Each invocation is stored as "type name params", so a timer firing with no params is
     * recorded as "4096 t1 null" and the assertions compare plain strings.
     */
    private final ActionCallback callback = (type, name, params) -> calls.add(type + " " + name + " " + params);
    private Application context;
    private MonService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric starts no service by itself, so deliver must hand each started intent to
        // this instance.
        service = Robolectric.buildService(MonService.class).create().get();
    }

    /** Hands each started intent to the one service instance, as Android would. */
    private void deliver() {
        Intent intent;
        // Start ids count up from 1, one for each intent delivered in this call.
        int startId = 0;
        // The queue is drained until getNextStartedService returns null, so intents sent by
        // several actions are all delivered in order.
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    private void advance(int seconds) {
        // idleFor moves the main looper's clock forward and runs whatever became due, which is how
        // the timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void register() {
        // t1 runs every 60000 ms and t2 every 30000 ms, and only echo and sum can be reached by
        // rpc.
        ServiceAction.newRegister().addTimer(new TimerSpec("t1", 60000)).addTimer(new TimerSpec("t2", 30000))
                .addMethod("echo").addMethod("sum").setCallback(callback).send(context);
        deliver();
    }

    @Test
    public void registerRunsEachTimerAtItsInterval() {
        register();
        // Over 60 seconds t2 fires at 30 and 60 and t1 at 60, giving three calls.
        advance(60);

        assertEquals(1, Collections.frequency(calls, "4096 t1 null"));
        assertEquals(2, Collections.frequency(calls, "4096 t2 null"));
        assertEquals(3, calls.size());
    }

    @Test
    public void registerWithoutCallbackSendsNoCommands() {
        // Without setCallback the intent carries neither extra_param nor extra_reg_flag.
        ServiceAction.newRegister().addTimer(new TimerSpec("t1", 60000)).send(context);

        Intent intent = shadowOf(context).getNextStartedService();
        assertEquals("register_action", intent.getAction());
        assertNull(intent.getSerializableExtra("extra_param"));
        assertFalse(intent.hasExtra("extra_reg_flag"));
    }

    @Test
    public void rpcReachesTheRegisteredMethodOnly() {
        register();
        HashMap<String, Object> params = new HashMap<>();
        params.put("a", 1);
        params.put("b", 2);
        ServiceAction.newRpc().setMethodCall("sum", params).send(context);
        // nope was never registered, so this call must add nothing to calls.
        ServiceAction.newRpc().setMethodCall("nope", params).send(context);
        deliver();

        assertEquals(Arrays.asList("8192 sum {a=1, b=2}"), calls);
    }

    @Test
    public void unregisterStopsTheNamedTimer() {
        register();
        ServiceAction.newUnregister().addTimer("t2").send(context);
        deliver();
        // Once t2 is removed, only t1 fires within the 60 seconds.
        advance(60);

        assertEquals(Arrays.asList("4096 t1 null"), calls);
    }

    @Test
    public void pollingSetsOneAlarmThatStartsTheService() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PollingScheduler.schedulePolling(context, MonService.class, "poll", 5000);
        // A 5000 ms interval sets no alarm at all.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        PollingScheduler.schedulePolling(context, MonService.class, "poll", 60000);
        // Scheduling the same action twice still leaves a single alarm.
        PollingScheduler.schedulePolling(context, MonService.class, "poll", 60000);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.get(0).getType());
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarms.get(0).getTriggerAtMs());
        assertTrue(shadowOf(alarms.get(0).operation).isServiceIntent());
        Intent intent = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(MonService.class.getName(), intent.getComponent().getClassName());
        assertEquals("poll", intent.getAction());
    }
}
