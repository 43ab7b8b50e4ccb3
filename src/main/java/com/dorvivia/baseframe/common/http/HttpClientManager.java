/*
 * A single shared OkHttpClient behind synchronized methods, so initialisation and lazy creation
 * cannot race each other.
 */
package com.dorvivia.baseframe.common.http;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Holds the app's one OkHttpClient. MainApp calls initOkHttpClient at start; before that
 * getOkHttpClient builds a client without a cache.
 */
public class HttpClientManager {
    private static final HttpClientManager instance = new HttpClientManager();
    private OkHttpClient okHttpClient;

    private HttpClientManager() {
    }

    public static HttpClientManager getInstance() {
        return instance;
    }

    public synchronized void initOkHttpClient(Context context) {
        // This replaces any client that getOkHttpClient built earlier; code already holding that
        // client keeps it. The disk cache is limited to 10 × 1024 × 1024 bytes (10 MiB) in an
        // "http" folder under the app cache dir.
        okHttpClient = builder()
                .cache(new Cache(new File(context.getCacheDir(), "http"), 10L * 1024 * 1024))
                .build();
    }

    public synchronized OkHttpClient getOkHttpClient() {
        // A client is built on first use only when initOkHttpClient has not run yet.
        if (okHttpClient == null) {
            okHttpClient = builder().build();
        }
        return okHttpClient;
    }

    private static OkHttpClient.Builder builder() {
        // Both clients share these settings: 15 s to connect, and 30 s each to read and write.
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
    }
}
