// Stand-in for the face-verification SDK's HTTP library (not served by any registry): hands on
// to OkHttp, resolving request paths against one base URL.
package com.tencent.cloud.huiyansdkface.wehttp2;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class WeOkHttp {
    private final String baseUrl;
    final OkHttpClient client = new OkHttpClient();

    public WeOkHttp(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public BodyReq post(String url) {
        return new BodyReq(this, HttpUrl.get(baseUrl).resolve(url));
    }
}
