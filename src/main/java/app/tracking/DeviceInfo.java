/*
 * Holds one snapshot of device and app data as a mutable set of fields. Gson writes each field
 * under the short key in its SerializedName annotation, so the Java field names never appear in
 * the JSON. DeviceInfoCollector fills it through the setters. It is posted on its own by
 * StatusSyncTask, or nested under "g_info" inside SyncPayload. The class has no getters, so its
 * fields are read only when Gson serialises it. Most values are strings, even numbers and "1"/"0"
 * flags; only the coordinates, screen size and the two install times are numeric.
 */
package app.tracking;

import com.google.gson.annotations.SerializedName;

/**
 * Fields left unset keep Java defaults. A default Gson instance leaves null strings out of the
 * JSON, but primitive fields always appear, as 0 or 0.0.
 */
public class DeviceInfo {
    @SerializedName("g_ns_p")
    private String networkProvider;
    @SerializedName("g_adid")
    private String adId;
    @SerializedName("g_referrer")
    private String referrer;
    /**
     * Holds the install time in seconds as text. firstInstall below holds the same install time in
     * milliseconds as a long; the collector reads both from one source.
     */
    @SerializedName("g_app_inst_ts")
    private String appInstallTs;
    @SerializedName("g_dpi")
    private String dpi;
    @SerializedName("g_l_name")
    private String localeName;
    /**
     * This field, root and facebookInstalled are set by the collector to "1" or "0" rather than to
     * booleans.
     */
    @SerializedName("g_gp")
    private String googlePlayInstalled;
    @SerializedName("g_country")
    private String country;
    @SerializedName("g_os_ver")
    private String osVersion;
    /**
     * Latitude and longitude stay 0.0 when the collector finds no address, and they are still
     * serialised in that case.
     */
    @SerializedName("g_lati")
    private double latitude;
    @SerializedName("g_scrn_w")
    private int screenWidth;
    @SerializedName("g_first_install")
    private long firstInstall;
    @SerializedName("g_app_pkg_name")
    private String packageName;
    /**
     * The collector always sets this to the constant "gp".
     */
    @SerializedName("g_installchannel")
    private String installChannel;
    @SerializedName("g_country_code")
    private String countryCode;
    /**
     * versionName comes straight from the package info. versionCode below is the integer version
     * code converted to text.
     */
    @SerializedName("g_app_ver_name")
    private String versionName;
    @SerializedName("g_root")
    private String root;
    @SerializedName("g_lang")
    private String language;
    @SerializedName("g_installer")
    private String installer;
    @SerializedName("g_longi")
    private double longitude;
    @SerializedName("g_scrn_h")
    private int screenHeight;
    @SerializedName("g_last_update")
    private long lastUpdate;
    @SerializedName("g_app_ver_code")
    private String versionCode;
    @SerializedName("g_dvc_brnd")
    private String deviceBrand;
    /**
     * The collector fills channel with the config app id, source with the config app key and
     * trackingId with the config version.
     */
    @SerializedName("g_channel")
    private String channel;
    @SerializedName("g_source")
    private String source;
    @SerializedName("g_fb")
    private String facebookInstalled;
    @SerializedName("g_tid")
    private String trackingId;

    @SerializedName("g_uuid")
    private String uuid;

    @SerializedName("g_dvc_mdl")
    private String deviceModel;
    /**
     * Holds an integer from DeviceUtils.getBundleId, converted to text.
     */
    @SerializedName("g_bid")
    private String bundleId;
    @SerializedName("g_net_t")
    private String networkType;
    @SerializedName("g_city")
    private String city;
    @SerializedName("g_province")
    private String province;

    /**
     * None of the setters validates or trims its value. A null passed in is stored and then left
     * out of the JSON.
     */
    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setFacebookInstalled(String facebookInstalled) {
        this.facebookInstalled = facebookInstalled;
    }

    public void setNetworkProvider(String networkProvider) {
        this.networkProvider = networkProvider;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setAppInstallTs(String appInstallTs) {
        this.appInstallTs = appInstallTs;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public void setLocaleName(String localeName) {
        this.localeName = localeName;
    }

    public void setGooglePlayInstalled(String googlePlayInstalled) {
        this.googlePlayInstalled = googlePlayInstalled;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setFirstInstall(long firstInstall) {
        this.firstInstall = firstInstall;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setInstallChannel(String installChannel) {
        this.installChannel = installChannel;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
