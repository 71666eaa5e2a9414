package com.robot.td.minirobot.utils.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's HTTP client: GET requests with their parameters in the query string, answered to a
 * CHBaseCallback.
 */
public class CHOkHttpHelper {
    /**
     * The version service of the update check and its fallback after a timeout. The code names no
     * address for them, so each defaults to a placeholder like the code's other unset ids, and is
     * read from a system property of its own name.
     */
    public static String appManagerApiUrl = System.getProperty("appManagerApiUrl", "http://app-manager.invalid/api/version");
    public static String appManagerBaseUrl = System.getProperty("appManagerBaseUrl", "http://app-manager.invalid/version");

    private static CHOkHttpHelper instance;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so two first callers cannot build two clients. One OkHttpClient shares its
     * connection pool and threads.
     */
    public static synchronized CHOkHttpHelper getInstance() {
        if (instance == null) {
            instance = new CHOkHttpHelper();
        }
        return instance;
    }

    public void get(String url, HashMap<String, String> params, CHBaseCallback callback) {
        // HttpUrl.parse returns null for a URL it cannot read, so a malformed url fails here with
        // a NullPointerException.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Keys and values are percent-encoded. An empty map sends the url unchanged.
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        // enqueue returns at once. The answer arrives on OkHttp's thread and the callback moves it
        // to the main thread.
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(callback);
    }
}
