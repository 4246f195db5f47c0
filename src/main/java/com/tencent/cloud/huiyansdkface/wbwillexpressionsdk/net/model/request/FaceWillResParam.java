package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request;

import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;

/**
 * 请求接口{@link com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetFaceWillRes} 的参数, 加密后发送.
 * The user and order are copied from Param when the object is created.
 */
public class FaceWillResParam {
    public String userId;
    public String orderNo;

    /**
     * The values are read from Param once, here, so a later change in Param does not reach an
     * object that already exists.
     */
    public FaceWillResParam() {
        this.userId = Param.getUserId();
        this.orderNo = Param.getOrderNo();
    }
}
