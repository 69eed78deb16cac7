/*
 * Robolectric tests for DeviceInfoCollector.buildInfo, whose result is read back as a Gson JSON
 * tree. setUp configures the app through TestSupport and places a last known network location. The
 * first test also sets a location permission, an operator, an installer, a store package, a
 * referrer, an ad id and a connected wifi network, then checks each field. The second test leaves
 * those unset and checks that such fields come out absent, zero or "0". A shadow geocoder answers
 * every lookup with one fixed address at the asked coordinates.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Config line swaps in PlaceGeocoder for every Geocoder used in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInfoTest.PlaceGeocoder.class)
public class DeviceInfoTest {
    private Application context;

    /** Stands in for the platform's geocoding service: one address at the asked place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Forced true so that DeviceUtils.getLastAddress gets past its Geocoder.isPresent check.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Setting the asked coordinates on the address keeps it matching the location placed
            // in setUp.
            Address address = new Address(Locale.US);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setCountryName("Kenya");
            address.setCountryCode("KE");
            address.setAdminArea("Nairobi County");
            address.setLocality("Nairobi");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.configure(context, "http://localhost:1");
        // Both tests see this fix, but only the first grants location permission; the second
        // expects 0.0 for g_lati and g_longi.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(-1.28);
        location.setLongitude(36.82);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Gson omits null fields by default, which is why the second test sees unset values as missing
     * keys.
     */
    private JsonObject info() {
        return new Gson().toJsonTree(DeviceInfoCollector.buildInfo(context)).getAsJsonObject();
    }

    @Test
    public void buildInfoCarriesTheDeviceValues() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The operator name set here is what g_ns_p is expected to carry.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Safaricom");
        // With the installer set to the store package and that package installed, the test expects
        // g_gp "1" and g_installchannel "gp".
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(store);
        // Runs the real receiver, so the referrer reaches LocalStore the same way a broadcast
        // would put it there.
        new InstallReferrerReceiver().onReceive(context,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=mail"));
        Settings.Secure.putString(context.getContentResolver(), "advertising_id", "ad-9");
        // A connected wifi network makes DeviceUtils.getNetworkType return its type name.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Robolectric's NetworkInfo is made without the type name that the platform gives it.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity()).setActiveNetworkInfo(wifi);

        JsonObject info = info();
        // Version, install times, channel, source, tid and bid aren't set in this class, so these
        // expectations rest on what TestSupport.configure sets.
        assertEquals("7", info.get("g_app_ver_code").getAsString());
        assertEquals("1.7", info.get("g_app_ver_name").getAsString());
        assertEquals("1234", info.get("g_app_inst_ts").getAsString());
        assertEquals(1234567L, info.get("g_first_install").getAsLong());
        assertEquals(2345678L, info.get("g_last_update").getAsLong());
        assertEquals(-1.28, info.get("g_lati").getAsDouble(), 0);
        assertEquals(36.82, info.get("g_longi").getAsDouble(), 0);
        assertEquals("Kenya", info.get("g_country").getAsString());
        assertEquals("KE", info.get("g_country_code").getAsString());
        assertEquals("Nairobi County", info.get("g_province").getAsString());
        assertEquals("Nairobi", info.get("g_city").getAsString());
        assertEquals("Safaricom", info.get("g_ns_p").getAsString());
        assertEquals("com.android.vending", info.get("g_installer").getAsString());
        assertEquals("utm_source=mail", info.get("g_referrer").getAsString());
        assertEquals("ad-9", info.get("g_adid").getAsString());
        assertEquals("1", info.get("g_gp").getAsString());
        assertEquals("0", info.get("g_fb").getAsString());
        // "0" relies on there being no su file in the folders isRooted probes on the machine
        // running the test.
        assertEquals("0", info.get("g_root").getAsString());
        assertEquals("gp", info.get("g_installchannel").getAsString());
        // The expected os string depends on the SDK level the test runs under.
        assertEquals("android35", info.get("g_os_ver").getAsString());
        assertEquals(Locale.getDefault().toString(), info.get("g_l_name").getAsString());
        // Locale and dpi are expected as DeviceUtils computes them, so these lines hold for any
        // default locale or density.
        assertEquals(Integer.toString(context.getResources().getDisplayMetrics().densityDpi), info.get("g_dpi").getAsString());
        assertEquals("WIFI", info.get("g_net_t").getAsString());
        assertEquals("app-1", info.get("g_channel").getAsString());
        assertEquals("key-1", info.get("g_source").getAsString());
        assertEquals("3", info.get("g_tid").getAsString());
        assertEquals("42", info.get("g_bid").getAsString());
    }

    @Test
    public void buildInfoLeavesRefusedAndAbsentSourcesEmpty() {
        // Clearing the active network makes getNetworkType give null, so g_net_t is left out of
        // the JSON.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        JsonObject info = info();
        assertEquals(0.0, info.get("g_lati").getAsDouble(), 0);
        assertEquals(0.0, info.get("g_longi").getAsDouble(), 0);
        // No location permission is granted in this test, so no address is looked up, and the
        // country and city keys are absent.
        assertFalse(info.has("g_country"));
        assertFalse(info.has("g_city"));
        assertFalse(info.has("g_referrer"));
        assertFalse(info.has("g_adid"));
        assertFalse(info.has("g_installer"));
        assertFalse(info.has("g_net_t"));
        // With no store installer or store package set in this test, g_gp is "0".
        assertEquals("0", info.get("g_gp").getAsString());
        // Two buildInfo calls give the same g_uuid because getUuid keeps the first id it makes.
        assertEquals(info.get("g_uuid").getAsString(), info().get("g_uuid").getAsString());
    }
}
