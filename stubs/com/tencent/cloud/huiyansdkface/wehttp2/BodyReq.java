// Stand-in for the face-verification SDK's HTTP library (not served by any registry): a POST with
// a JSON or multipart body, answered asynchronously and decoded into the callback's type argument.
package com.tencent.cloud.huiyansdkface.wehttp2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BodyReq implements WeReq<Object> {
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    private final WeOkHttp weOkHttp;
    private final HttpUrl url;
    private long callTimeoutMillis;
    private MultipartBody.Builder form;
    private RequestBody body;

    BodyReq(WeOkHttp weOkHttp, HttpUrl url) {
        this.weOkHttp = weOkHttp;
        this.url = url;
    }

    public BodyReq callTimeoutInMillis(int millis) {
        callTimeoutMillis = millis;
        return this;
    }

    public BodyReq bodyJson(Object value) {
        body = RequestBody.create(new WeJson().toJson(value), JSON_TYPE);
        return this;
    }

    public BodyReq formData() {
        form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        return this;
    }

    public BodyReq addPart(String name, String fileName, byte[] data, String contentType) {
        MediaType type = MediaType.parse(contentType == null ? "application/octet-stream" : contentType);
        form.addFormDataPart(name, fileName, RequestBody.create(data, type));
        return this;
    }

    /** In a form, each non-null field of the value becomes a form field; otherwise a JSON body. */
    public BodyReq body(Object value) {
        if (form == null) {
            return bodyJson(value);
        }
        for (Map.Entry<String, Object> field : ((JSONObject) JSON.toJSON(value)).entrySet()) {
            if (field.getValue() != null) {
                form.addFormDataPart(field.getKey(), String.valueOf(field.getValue()));
            }
        }
        return this;
    }

    public <T> void execute(final WeReq.Callback<T> callback) {
        final Type type = responseType(callback);
        OkHttpClient client = weOkHttp.client;
        if (callTimeoutMillis > 0) {
            client = client.newBuilder().callTimeout(callTimeoutMillis, TimeUnit.MILLISECONDS).build();
        }
        RequestBody requestBody = form != null ? form.build() : body;
        Request request = new Request.Builder().url(url).post(requestBody).build();
        callback.onStart(this);
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed(BodyReq.this, ErrType.NETWORK, -1, e.toString(), e);
                callback.onFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        callback.onFailed(BodyReq.this, ErrType.HTTP, answer.code(), answer.message(), null);
                        return;
                    }
                    T decoded;
                    try {
                        decoded = new WeJson().fromJson(answer.body().string(), type);
                    } catch (Exception e) {
                        callback.onFailed(BodyReq.this, ErrType.LOCAL, -2, e.toString(),
                                e instanceof IOException ? (IOException) e : null);
                        return;
                    }
                    callback.onSuccess(BodyReq.this, decoded);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    /** The type argument the callback gives WeReq.Callback, directly or through a superclass. */
    private static Type responseType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            List<Type> types = new ArrayList<>(Arrays.asList(c.getGenericInterfaces()));
            types.add(c.getGenericSuperclass());
            for (Type t : types) {
                if (t instanceof ParameterizedType
                        && WeReq.Callback.class.isAssignableFrom((Class<?>) ((ParameterizedType) t).getRawType())) {
                    Type argument = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (!(argument instanceof java.lang.reflect.TypeVariable)) {
                        return argument;
                    }
                }
            }
        }
        return Object.class;
    }
}
