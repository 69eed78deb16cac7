package app.tracking;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A task that stores what it is handed and posts it to the collect server on sync.
 */
public abstract class BaseTask implements TaskDispatcher.TaskListener {
    protected Context context;

    /**
     * The full URL for a type, or null when there is nowhere to post.
     */
    protected abstract String buildUrl(String type);

    /**
     * Posts data as JSON. True only when the server answers 200.
     */
    protected boolean post(String type, byte[] data) {
        String url = buildUrl(type);
        if (url == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            int code = connection.getResponseCode();
            Logger.debug("post url:" + url + " code:" + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Logger.info("post failed url:" + url + " " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
