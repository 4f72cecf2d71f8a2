// Stand-in for OkGo 2.x (com.lzy.okgo): request builders that run real HTTP through okhttp3 and
// deliver the results on the Android main thread. Only the members the app calls.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private final List<Interceptor> interceptors = new ArrayList<>();
    private OkHttpClient okHttpClient;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** Starts a fresh setup: keeps the application and drops interceptors added before. */
    public static synchronized void init(Application app) {
        INSTANCE.context = app;
        INSTANCE.interceptors.clear();
        INSTANCE.okHttpClient = null;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public Application getContext() {
        return context;
    }

    /** Adds an application interceptor; the client is rebuilt with it on the next request. */
    public OkGo addInterceptor(Interceptor interceptor) {
        synchronized (OkGo.class) {
            interceptors.add(interceptor);
            okHttpClient = null;
        }
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        synchronized (OkGo.class) {
            if (okHttpClient == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                for (Interceptor interceptor : interceptors) {
                    builder.addInterceptor(interceptor);
                }
                okHttpClient = builder.build();
            }
            return okHttpClient;
        }
    }

    /** Posts to the Android main thread. */
    public Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }
}
