// Stand-in for the face-verification SDK's HTTP library (not served by any registry): a request
// and its callback.
package com.tencent.cloud.huiyansdkface.wehttp2;

import java.io.IOException;

public interface WeReq<T> {

    enum ErrType {
        /** No answer: connection refused, timed out or cut. */
        NETWORK,
        /** An HTTP status other than 2xx. */
        HTTP,
        /** The answer could not be decoded. */
        LOCAL
    }

    interface Callback<T> {
        void onStart(WeReq<?> req);

        void onSuccess(WeReq<?> req, T response);

        void onFailed(WeReq<?> req, ErrType errType, int errCode, String errMsg, IOException exception);

        void onFinish();
    }
}
