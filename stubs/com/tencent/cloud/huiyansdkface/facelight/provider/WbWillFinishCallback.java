// Stand-in for the face-verification SDK (not served by any registry): the end of the will page.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillFinishCallback {
    /** The answer audio, Base64. */
    void onFinish(String answerAudio);

    void onNativeException(WbFaceInnerError error);
}
