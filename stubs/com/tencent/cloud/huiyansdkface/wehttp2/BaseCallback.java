// Stand-in for the face-verification SDK's HTTP library (not served by any registry): a callback
// that needs only onSuccess and onFailed.
package com.tencent.cloud.huiyansdkface.wehttp2;

public abstract class BaseCallback<T> implements WeReq.Callback<T> {
    @Override
    public void onStart(WeReq<?> req) {
    }

    @Override
    public void onFinish() {
    }
}
