package app.tracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

import mobi.android.MonService;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The runnable example (mvn -B test -Dtest=TrackingExample). Robolectric does Android's part and a
 * MockWebServer on this machine is the collect server; the rest is what an app calls.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingExample {

    @Test
    public void run() throws Exception {
        MockWebServer server = new MockWebServer();
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse());
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The app's manifest meta-data, with the base URL at the local collect server.
        TestSupport.configure(app, "http://" + server.getHostName() + ":" + server.getPort());

        TaskDispatcher tracker = TaskDispatcher.getInstance(app);
        tracker.dispatchSave("anay_event_task_events", "{\"g_act\":\"open\",\"g_cat\":\"home\"}");
        tracker.dispatchSave("anay_event_task_events", "{\"g_event\":\"{\\\"g_act\\\":\\\"buy\\\"}\",\"g_count\":2}");
        tracker.dispatchSave("anay_status_task_properties", "{\"g_properties\":{\"plan\":\"free\"}}");
        tracker.dispatchSync();
        for (int i = server.getRequestCount(); i > 0; i--) {
            RecordedRequest request = server.takeRequest();
            System.out.println("POST " + request.getPath() + " " + request.getBody().readUtf8());
        }
        server.shutdown();

        MonService service = Robolectric.buildService(MonService.class).create().get();
        ActionCallback callback = (type, name, params) ->
                System.out.println("callback type:" + type + " name:" + name + " params:" + params);
        ServiceAction.newRegister().addTimer(new TimerSpec("heartbeat", 60000)).addMethod("greet")
                .setCallback(callback).send(app);
        deliver(app, service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        HashMap<String, Object> params = new HashMap<>();
        params.put("who", "world");
        ServiceAction.newRpc().setMethodCall("greet", params).send(app);
        deliver(app, service);
    }

    // Robolectric starts no service by itself: each started intent goes to the one instance.
    private static void deliver(Application app, MonService service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }
}
