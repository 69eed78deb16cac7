/*
 * Robolectric tests of the save-and-sync path through TaskDispatcher, against a MockWebServer
 * whose reply code a test can change. Each test saves JSON under task store keys with
 * dispatchSave, runs dispatchSync, and reads back the paths and bodies posted during that sync.
 * The expected path lists fix the order of posts in one sync. They also show which data is sent
 * only once, which is merged, and what is kept for the next sync after a failed post.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    /**
     * Store keys for dispatchSave; in these tests, EVENTS rows go to /nw/ne posts and PROPERTIES
     * saves are merged into one /nw/np body.
     */
    private static final String EVENTS = "anay_event_task_events";
    private static final String PROPERTIES = "anay_status_task_properties";

    private final MockWebServer server = new MockWebServer();
    private final List<RecordedRequest> requests = new ArrayList<>();
    /**
     * Volatile because the server's dispatcher thread reads it while the test thread sets it, so
     * every reply uses the current value.
     */
    private volatile int responseCode = 200;
    private PackageInfo packageInfo;
    private TaskDispatcher dispatcher;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(responseCode);
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // configure returns the PackageInfo, which the day-and-version test changes to stand for
        // an app update.
        packageInfo = TestSupport.configure(context, "http://" + server.getHostName() + ":" + server.getPort());
        dispatcher = TaskDispatcher.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Syncs and returns the paths posted by that sync; their requests land in requests. */
    private List<String> sync() throws Exception {
        // Counting requests before the sync lets takeRequest drain only this sync's requests, and
        // clearing requests makes body(i) index this sync's posts.
        int before = server.getRequestCount();
        dispatcher.dispatchSync();
        requests.clear();
        List<String> paths = new ArrayList<>();
        for (int i = before; i < server.getRequestCount(); i++) {
            RecordedRequest request = server.takeRequest();
            requests.add(request);
            paths.add(request.getPath());
        }
        return paths;
    }

    private JsonObject body(int index) {
        // clone reads a copy of the body buffer, so the same request can be parsed more than once.
        return JsonParser.parseString(requests.get(index).getBody().clone().readUtf8()).getAsJsonObject();
    }

    private JsonObject firstEvent(int index) {
        return body(index).getAsJsonArray("g_event").get(0).getAsJsonObject();
    }

    @Test
    public void syncPostsEachStoredKindInOrder() throws Exception {
        // Saves one plain event, the same counted event twice with count 2, and two property maps.
        dispatcher.dispatchSave(EVENTS, "{\"g_act\":\"open\",\"g_cat\":\"home\"}");
        dispatcher.dispatchSave(EVENTS, "{\"g_event\":\"{\\\"g_act\\\":\\\"buy\\\"}\",\"g_count\":2}");
        dispatcher.dispatchSave(EVENTS, "{\"g_event\":\"{\\\"g_act\\\":\\\"buy\\\"}\",\"g_count\":2}");
        dispatcher.dispatchSave(PROPERTIES, "{\"g_properties\":{\"a\":\"1\"}}");
        dispatcher.dispatchSave(PROPERTIES, "{\"g_properties\":{\"b\":\"2\"}}");

        // One sync posts in this order: nn, nu, np, nx, then one ne for the plain events and one
        // ne for the counted ones.
        assertEquals(Arrays.asList("/nw/nn", "/nw/nu", "/nw/np", "/nw/nx", "/nw/ne", "/nw/ne"), sync());
        assertTrue(body(0).has("g_info"));
        // 1234567 matches the g_first_install value that DeviceInfoTest expects from the same
        // configure call.
        assertEquals(1234567L, firstEvent(0).get("g_ts").getAsLong());
        assertEquals("app-1", body(1).get("g_channel").getAsString());
        // The two property saves are merged into one object holding both keys.
        assertEquals("{\"g_properties\":{\"a\":\"1\",\"b\":\"2\"}}", body(2).toString());
        assertTrue(body(3).has("g_info"));
        // The nx post carries a daily_active event that this test never saved.
        assertEquals("daily_active", firstEvent(3).get("g_act").getAsString());
        assertEquals("open", firstEvent(4).get("g_act").getAsString());
        assertEquals("home", firstEvent(4).get("g_cat").getAsString());
        JsonArray counted = body(5).getAsJsonArray("g_event");
        // The two saves of the same counted event collapse into one entry with count 2 + 2 = 4.
        assertEquals(1, counted.size());
        assertEquals("buy", firstEvent(5).get("g_act").getAsString());
        assertEquals(4, firstEvent(5).get("g_cnt").getAsInt());
    }

    @Test
    public void sentDataIsNotPostedAgainButNewPropertiesAre() throws Exception {
        dispatcher.dispatchSave(EVENTS, "{\"g_act\":\"open\"}");
        dispatcher.dispatchSave(PROPERTIES, "{\"g_properties\":{\"a\":\"1\"}}");
        sync();

        // After a successful sync nothing is posted again, not even the nn, nu and nx posts.
        assertEquals(Arrays.asList(), sync());
        dispatcher.dispatchSave(PROPERTIES, "{\"g_properties\":{\"b\":\"2\"}}");
        // Only the new property causes a post, and its body still holds the earlier a next to b.
        assertEquals(Arrays.asList("/nw/np"), sync());
        assertEquals("{\"g_properties\":{\"a\":\"1\",\"b\":\"2\"}}", body(0).toString());
        assertEquals(Arrays.asList(), sync());
    }

    @Test
    public void activeEventsAreStoredOncePerDayAndVersion() throws Exception {
        // Saves each active event twice; the next sync posts only one copy of each.
        dispatcher.dispatchSave("anay_event_task_daily_active", "{\"g_act\":\"daily\"}");
        dispatcher.dispatchSave("anay_event_task_daily_active", "{\"g_act\":\"daily\"}");
        dispatcher.dispatchSave("anay_event_task_real_active", "{\"g_act\":\"real\"}");
        dispatcher.dispatchSave("anay_event_task_real_active", "{\"g_act\":\"real\"}");

        assertEquals(Arrays.asList("/nw/nn", "/nw/nu", "/nw/nx"), sync());
        assertTrue(body(2).has("g_info"));
        // Here the nx post carries just the saved daily and real events, with no daily_active
        // added.
        assertEquals(Arrays.asList("daily", "real"), actions(2));

        // After versionCode changes to 8, real_active is accepted again, and the next nx post
        // lists it before a daily_active.
        packageInfo.versionCode = 8;
        dispatcher.dispatchSave("anay_event_task_real_active", "{\"g_act\":\"real\"}");
        assertEquals(Arrays.asList("/nw/nx"), sync());
        assertEquals(Arrays.asList("real", "daily_active"), actions(0));
    }

    @Test
    public void failedPostKeepsRowsAndFlagsForTheNextSync() throws Exception {
        dispatcher.dispatchSave(EVENTS, "{\"g_act\":\"open\"}");
        dispatcher.dispatchSave(EVENTS, "{\"g_event\":\"{\\\"g_act\\\":\\\"buy\\\"}\",\"g_count\":2}");
        dispatcher.dispatchSave(PROPERTIES, "{\"g_properties\":{\"a\":\"1\"}}");
        // Every post in this sync is answered with 500.
        responseCode = 500;
        sync();

        responseCode = 200;
        // After the failed sync, the next one posts the same six paths, so no row was removed and
        // no post was counted as done.
        assertEquals(Arrays.asList("/nw/nn", "/nw/nu", "/nw/np", "/nw/nx", "/nw/ne", "/nw/ne"), sync());
        assertEquals(Arrays.asList("daily_active"), actions(3));
        assertEquals(Arrays.asList("open"), actions(4));
        // The counted event is sent with its stored count of 2, which the failed sync left
        // unchanged.
        assertEquals(2, firstEvent(5).get("g_cnt").getAsInt());
    }

    @Test
    public void emptyDataStoresNothing() throws Exception {
        // Tries both an empty string and null for each key.
        dispatcher.dispatchSave(EVENTS, "");
        dispatcher.dispatchSave(EVENTS, null);
        dispatcher.dispatchSave(PROPERTIES, "");
        dispatcher.dispatchSave(PROPERTIES, null);

        // Only the new-user, device-info and the library's own daily-active posts remain.
        assertEquals(Arrays.asList("/nw/nn", "/nw/nu", "/nw/nx"), sync());
    }

    /**
     * Collects the g_act of each entry in the g_event array of the post at index, in order.
     */
    private List<String> actions(int index) {
        List<String> actions = new ArrayList<>();
        for (JsonElement event : body(index).getAsJsonArray("g_event")) {
            actions.add(event.getAsJsonObject().get("g_act").getAsString());
        }
        return actions;
    }
}
