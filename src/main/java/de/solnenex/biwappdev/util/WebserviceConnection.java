package de.solnenex.biwappdev.util;

import android.util.Log;

import de.solnenex.biwappdev.GlobalConstants.SharedPreferenceKeys;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the app's parameter strings to the webservice and returns the answer body.
 */
public class WebserviceConnection {

    public WebserviceConnection() {
    }

    /**
     * Posts params ("k=v&k=v", sent as built, not URL-encoded) as a UTF-8 form body to url.
     *
     * @return the response body, or null when the request fails or the status is not 2xx
     */
    public String getJsonFromWebservice(String url, String params, String tag, String methodName) {
        HttpURLConnection connection = null;
        try {
            byte[] body = (params == null ? "" : params).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(SharedPreferenceKeys.CONNECTION_TIMEOUT);
            connection.setReadTimeout(SharedPreferenceKeys.CONNECTION_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                Log.e(tag, methodName + ": HTTP " + status + " from " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                String response = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                Log.d(tag, methodName + ": " + url + " -> " + response.length() + " chars");
                return response;
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(tag, methodName + ": request to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
