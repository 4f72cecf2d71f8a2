// Stand-in for OkGo 2.x (com.lzy.okgo): GET builder; params go into the URL's query.
package com.lzy.okgo.request;

import com.lzy.okgo.cache.CacheMode;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    /** The stand-in has no cache: every mode goes to the network. */
    public GetRequest cacheMode(CacheMode cacheMode) {
        return this;
    }

    @Override
    protected Request generateRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (int i = 0; i < params.size(); i += 2) {
            urlBuilder.addQueryParameter(params.get(i), params.get(i + 1));
        }
        return new Request.Builder().url(urlBuilder.build()).tag(tag).get().build();
    }
}
