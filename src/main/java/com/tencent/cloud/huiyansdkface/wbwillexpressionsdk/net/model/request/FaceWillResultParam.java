/*
 * Request fields for the will face-compare result call. toString keeps the log line short by
 * printing only the length of answerAudio, not its content.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request;

import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;

/**
 * 请求接口{@link com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetWillFaceCompareResult} 的参数, 加密后发送.
 */
public class FaceWillResultParam {
    public String activeType;
    public String luxJudge;
    public FlashReq flashReqDTO;
    public String videoMd5;
    public String answerAudio;
    public String rotate;

    /**
     * The answer audio is logged by its length only, because it is long.
     */
    @Override
    public String toString() {
        // A null answerAudio prints as the word null, so a missing answer can be told apart from
        // an empty one, which prints 0.
        return "FaceWillResultParam{" +
                "activeType='" + activeType + '\'' +
                ", luxJudge='" + luxJudge + '\'' +
                ", flashReqDTO=" + flashReqDTO +
                ", videoMd5='" + videoMd5 + '\'' +
                ", answerAudio=" + (answerAudio == null ? "null" : answerAudio.length()) +
                ", rotate='" + rotate + '\'' +
                '}';
    }
}
