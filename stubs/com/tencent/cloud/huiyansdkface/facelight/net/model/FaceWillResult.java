// Stand-in for the face-verification SDK (not served by any registry): the decrypted will compare result.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

import java.io.Serializable;

public class FaceWillResult implements Serializable {
    public String code;
    public String msg;
    public String orderNo;

    @Override
    public String toString() {
        return "FaceWillResult{code='" + code + "', msg='" + msg + "', orderNo='" + orderNo + "'}";
    }
}
