// Stand-in for the face-verification SDK (not served by any registry): an error inside a face mode.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;

public class WbFaceInnerError {
    public String domain;
    public String code;
    public String desc;
    public String reason;

    public static WbFaceInnerError create(String domain, String code, String desc, String reason) {
        WbFaceInnerError error = new WbFaceInnerError();
        error.domain = domain;
        error.code = code;
        error.desc = desc;
        error.reason = reason;
        return error;
    }

    /** An error from a compare result that did not pass: its code, with its message as the reason. */
    public static WbFaceInnerError parseFromFinalResult(FaceWillResult result) {
        return create("WBFaceErrorDomainCompareServer", result.code, "验证失败", result.msg);
    }

    @Override
    public String toString() {
        return "WbFaceInnerError{domain=" + domain + ", code=" + code + ", desc=" + desc + ", reason=" + reason + "}";
    }
}
