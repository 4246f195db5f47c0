// Stand-in for the face-verification SDK's entry (not served by any registry). It checks the
// input data; the keyLicence check stays in force and nothing here can pass it, so no login
// succeeds and the face page is never opened.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.io.Serializable;

public final class WbCloudFaceVerifySdk {
    private static final String TAG = "WbCloudFaceVerifySdk";
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    private InputData inputData;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initWillSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        InputData input = (InputData) data.getSerializable("inputData");
        if (input == null || TextUtils.isEmpty(input.faceId) || TextUtils.isEmpty(input.orderNo)
                || TextUtils.isEmpty(input.appId) || TextUtils.isEmpty(input.version)
                || TextUtils.isEmpty(input.nonce) || TextUtils.isEmpty(input.userId)
                || TextUtils.isEmpty(input.sign) || TextUtils.isEmpty(input.keyLicence) || input.mode == null) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000",
                    "传入参数为空", "inputData has an empty field"));
            return;
        }
        inputData = input;
        // No licence is valid for this stand-in: the check refuses every keyLicence.
        WLogger.w(TAG, "keyLicence refused for appId " + input.appId);
        // Every keyLicence is refused here with 11001, unlike the real SDK, which accepts a valid
        // one. So no login succeeds, and the result below is always 41013.
        listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11001",
                "传入keyLicence不可用", "keyLicence is not valid"));
    }

    /** Only a successful login opens the face page; without one the result is 41013. */
    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        listener.onFinish(new WbFaceVerifyResult(false, new WbFaceError("WBFaceErrorDomainNativeProcess",
                "41013", "初始化sdk异常", "not logged in" + (inputData == null ? "" : " for " + inputData.orderNo))));
    }

    public void release() {
        inputData = null;
    }

    public static class InputData implements Serializable {
        public final String faceId;
        public final String orderNo;
        public final String appId;
        public final String version;
        public final String nonce;
        public final String userId;
        public final String sign;
        public final FaceVerifyStatus.Mode mode;
        public final String keyLicence;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce,
                         String userId, String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.keyLicence = keyLicence;
        }
    }
}
