/*
 * A single OkHttpClient with one connect, read and write timeout serves every call; each method
 * builds a request and enqueues it, returning at once while the outcome arrives through the
 * Callback.
 */
package utils;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Asynchronous GET and POST; the callbacks run on OkHttp's worker threads. */
public class OkHttpUtils {
    private final OkHttpClient client;

    public OkHttpUtils(int timeoutSeconds) {
        client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    public void getEnqueue(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * The body's content type comes from the RequestBody.
     */
    public void postEnqueue(String url, Callback callback, RequestBody body) {
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
}
