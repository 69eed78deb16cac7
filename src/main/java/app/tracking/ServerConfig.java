/*
 * Holds server settings as public fields with accessors. The shown code reads appId, appKey and
 * configVersion into DeviceInfo, and uses baseUrl as the prefix of every upload URL. serverName,
 * host and path only have setters here.
 */
package app.tracking;

public class ServerConfig {
    public String serverName;
    public String host;
    public String path;
    public String appId;
    public String configVersion;
    public String appKey;
    public String baseUrl;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    /**
     * The tasks append paths that start with "/" to this value exactly as stored.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
