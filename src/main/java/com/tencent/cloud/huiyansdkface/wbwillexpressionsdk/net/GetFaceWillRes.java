/*
 * Requests the will resources for the current order. requestExec builds the query from Param's
 * static values, serializes a fresh request parameter object to JSON and encrypts it with key. It
 * then wraps that ciphertext together with encryKey in EnRequestParam and posts it as a JSON body.
 * The response is handed to the caller's callback typed as GetFaceWillResResponse.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request.FaceWillResParam;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.Serializable;

public class GetFaceWillRes {

    public GetFaceWillRes() {
    }

    /**
     * key encrypts the serialized parameters, while encryKey travels as given; Param must already
     * hold the app id, version and order number, since they are read here.
     */
    public static void requestExec(WeOkHttp wehttp, String key, String encryKey, BaseCallback<GetFaceWillResResponse> callback){

        String url = "api/asr/getWillResource?app_id=" + Param.getAppId()
                + "&version=" + Param.getVersion()
                + "&order_no=" + Param.getOrderNo();

        FaceWillResParam faceWillResParam = new FaceWillResParam();

        // The parameter object is sent exactly as its constructor leaves it; nothing is set on it
        // here.
        String faceWillResRequest = new WeJson().toJson(faceWillResParam);

        // Stays null if encryption throws, so the request is still posted, with a null
        // requestBody.
        String encryFaceWillResRequest = null;
        try {
            encryFaceWillResRequest = WbCloudNetSecurityManger.base64Encry(faceWillResRequest, key);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.w("GetFaceWillRes", "encry request failed:" + e.toString());
            // Logs the failure and reports it as a custom tracking event, then falls through to
            // sending the request.
            KycWaSDK.getInstance().trackCustomKVEvent(null, "faceservice_data_serialize_encry_fail",
                    "encry GetFaceWillRes failed!" + e.toString(), null);
        }

        EnRequestParam enRequestParam = new EnRequestParam();

        enRequestParam.requestBody = encryFaceWillResRequest;
        // Only the serialized params are encrypted, using key. encryKey is sent unchanged
        // alongside them.
        enRequestParam.encryptedAESKey = encryKey;

        // The outcome, success or failure, reaches the caller only through callback.
        wehttp.post(url)
                .bodyJson(enRequestParam)
                .execute(callback);
    }

    /**
     * Serialized by bodyJson, so the field names become the JSON keys of the request body.
     */
    public static class EnRequestParam {
        public String encryptedAESKey;
        public String requestBody;

    }

    /**
     * Callback payload filled from the response JSON.
     */
    public static class GetFaceWillResResponse implements Serializable {
        public String code;
        public String msg;
        public String enMsg;

    }
}
