// Stand-in for the face-verification SDK (not served by any registry): the login request. The URL carries the login values; the body carries the order, AES-encrypted
// under the request's key, with that key RSA-encrypted for the server.
package com.tencent.cloud.huiyansdkface.facelight.net;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.Serializable;

public final class LoginRequest {
    private LoginRequest() {
    }

    public static void requestExec(WeOkHttp wehttp, String url, long orderNoTime, String key, String encryKey,
                                   WeReq.Callback<LoginResponse> callback) {
        LoginParam param = new LoginParam();
        param.orderNo = Param.getOrderNo();
        param.orderNoTime = orderNoTime;
        EnRequestParam enRequestParam = new EnRequestParam();
        enRequestParam.encryptedAESKey = encryKey;
        try {
            enRequestParam.requestBody = WbCloudNetSecurityManger.base64Encry(new WeJson().toJson(param), key);
        } catch (Exception e) {
            WLogger.w("LoginRequest", "encry request failed:" + e);
        }
        wehttp.post(url).bodyJson(enRequestParam).execute(callback);
    }

    public static class LoginParam {
        public String orderNo;
        public long orderNoTime;
    }

    public static class EnRequestParam {
        public String encryptedAESKey;
        public String requestBody;
    }

    public static class LoginResponse implements Serializable {
        public String code;
        public String msg;
        public String debugMsg;
        public String enMsg;
    }
}
