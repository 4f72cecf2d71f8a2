package com.norvorix.ecg;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.lzy.okgo.OkGo;
import com.norvorix.ecg.user.UserMrg;

import okhttp3.HttpUrl;

/**
 * Application: keeps the instance for code that needs a Context and runs the one-time inits.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UserMrg.init(this);
        Utils.init(this);
        OkGo.init(this);
        // -Decg.server=http://host:port sends every request there, keeping path and query.
        // Read per request: under Robolectric the property is set after the Application is created.
        OkGo.getInstance().addInterceptor(chain -> {
            HttpUrl server = HttpUrl.parse(System.getProperty("ecg.server", ""));
            return chain.proceed(server == null ? chain.request() : chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build())
                    .build());
        });
        // Images are fetched through OkGo's client, so the setting above points them at this machine too.
        // Java memory chunks and transcoder: the native ones need Fresco's .so files, which a desktop JVM cannot load.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, OkGo.getInstance().getOkHttpClient())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true).build(), null, false);
    }
}
