// Stand-in for the face-verification SDK (not served by any registry): the answer of one step of a face mode.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface ProcessCallback<T> {
    void onSuccess(T data);

    void onFailed(WbFaceInnerError error);

    void onUiNetworkRetryTip();
}
