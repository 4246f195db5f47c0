/*
 * Uploads the captured face videos and will answers for comparison. requestExec posts a multipart
 * form to compareResultUrl with a call timeout, adding each video only when it has bytes. The
 * remaining inputs go into a parameter object that is serialized to JSON, encrypted with key and
 * wrapped with encryKey. The wrapper also carries the csrf token, version and order number read
 * from Param when it is constructed. The server reply reaches the caller through a callback typed
 * as GetWillFaceResultResponse.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request.FaceWillResultParam;
import com.tencent.cloud.huiyansdkface.wehttp2.BodyReq;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.Serializable;

public class GetWillFaceCompareResult {
    private static final String TAG = "GetWillFaceCompareResult";

    public GetWillFaceCompareResult() {
    }

    /**
     * timeout must be a decimal string of milliseconds; every other parameter may be null, and
     * null or empty videos are simply left out.
     */
    public static void requestExec(WeOkHttp wehttp, String compareResultUrl, String key, String encryKey, String timeout,
                                   byte[] ytVideo, byte[] wbVideo, String videoMd5, String activeType, String luxJudge, FlashReq flashReqDTO,
                                   String answerAudio, WeReq.Callback<GetWillFaceResultResponse> callback){

        // The order number is added as a query tag, so compareResultUrl should have no query
        // string of its own.
        String url = compareResultUrl + "?Tag_orderNo=" + Param.getOrderNo();

        // Throws NumberFormatException on a null or non-numeric value before any request exists;
        // for example "30000" gives a 30-second call timeout.
        int timeoutMillis = Integer.parseInt(timeout);
        BodyReq formData = wehttp.post(url)
                .callTimeoutInMillis(timeoutMillis)
                .formData();

        FaceWillResultParam faceWillResultParam = new FaceWillResultParam();
        faceWillResultParam.activeType = activeType;
        faceWillResultParam.luxJudge = luxJudge;
        faceWillResultParam.flashReqDTO = flashReqDTO;
        faceWillResultParam.videoMd5 = videoMd5;
        faceWillResultParam.answerAudio = answerAudio;

        // An empty array is treated like null, so a zero-length video never produces a part.
        if(ytVideo != null && ytVideo.length != 0){
            WLogger.d(TAG, "has ytVideo");
            formData.addPart("videoFile", "videoFile", ytVideo, null);
        }else{
            WLogger.d(TAG, "null ytVideo");
        }

        if(wbVideo != null && wbVideo.length != 0){
            // Set only when wbVideo is present, and before serialization below, so the rotation is
            // sent only alongside that video.
            faceWillResultParam.rotate = Param.getRolateInfo();
            WLogger.d(TAG, "has wbVideo:" + faceWillResultParam.rotate);
            formData.addPart("wbVideo", "wbVideo", wbVideo, null);
        }else{
            WLogger.d(TAG, "null wbVideo");
        }

        WLogger.d(TAG, "param=" + faceWillResultParam.toString());

        String faceWillResultStr = new WeJson().toJson(faceWillResultParam);

        String encryFaceWillResultRequest = null;
        try {
            // On failure the body stays null and the form is still sent with the video parts.
            encryFaceWillResultRequest = WbCloudNetSecurityManger.base64Encry(faceWillResultStr, key);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.w(TAG, "encry request failed:" + e.toString());
            KycWaSDK.getInstance().trackCustomKVEvent(null, "faceservice_data_serialize_encry_fail",
                    "encry GetFaceResult failed!" + e.toString(), null);
        }

        EnRequestParam enRequestParam = new EnRequestParam();

        enRequestParam.requestBody = encryFaceWillResultRequest;
        enRequestParam.encryptedAESKey = encryKey;

        // The encrypted wrapper is attached to the same multipart request as the video parts added
        // above.
        formData.body(enRequestParam).execute(callback);
    }


    public static class EnRequestParam {
        public String csrfToken;
        public String version;
        public String orderNo;
        public String encryptedAESKey;
        public String requestBody;

        /**
         * Token, version and order number are read from Param at construction, so Param must be
         * set up before requestExec runs.
         */
        public EnRequestParam() {
            this.csrfToken = Param.getCsrfToken();
            this.version = Param.getVersion();
            this.orderNo = Param.getOrderNo();
        }
    }

    /**
     * Callback payload filled from the response JSON.
     */
    public static class GetWillFaceResultResponse implements Serializable {
        public String code;
        public String msg;
        public String enMsg;
        public String debugMsg;

    }
}
