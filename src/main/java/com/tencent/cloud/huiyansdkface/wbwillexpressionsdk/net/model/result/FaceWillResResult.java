/*
 * Holds the decoded resource response: status code, message, sequence and order numbers, and the
 * array of will contents.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result;

import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 请求接口{@link com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetFaceWillRes} 的json返回, 转为该对象.
 */
public class FaceWillResResult implements Serializable {
    public String code;
    public String msg;
    public String bizSeqNo;
    public String orderNo;
    /**
     * May be null when the response carries no list.
     */
    public WbFaceWillContent[] willContentList;

    /**
     * Arrays.toString prints "null" for a missing list and each element's own toString otherwise.
     */
    @Override
    public String toString() {
        return "FaceWillResResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", bizSeqNo='" + bizSeqNo + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", willContentList=" + Arrays.toString(willContentList) +
                '}';
    }
}
