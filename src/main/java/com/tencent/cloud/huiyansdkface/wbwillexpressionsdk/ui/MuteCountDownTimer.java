/*
 * A timer that, when it runs out, cancels the owning fragment's recording and reports a "no
 * microphone sound" native error through the fragment's finish callback. Its ticks do nothing, so
 * only expiry has an effect.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * 无声超时判断时间
 */
final class MuteCountDownTimer extends CloudFaceCountDownTimer {
    final FaceWillFragment fragment;

    MuteCountDownTimer(FaceWillFragment faceWillFragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        fragment = faceWillFragment;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        WLogger.i("FaceWillFragment", "muteCtd finished!");
        // The recording is cancelled first, so it has stopped before the failure is handed to the
        // callback.
        fragment.recorder.cancelRecord();
        WbFaceInnerError wbFaceInnerError = new WbFaceInnerError();
        wbFaceInnerError.domain = "WBFaceWillErrorDomainNativeException";
        wbFaceInnerError.code = "41102";
        wbFaceInnerError.desc = "没有检测到麦克风声音";
        wbFaceInnerError.reason = "MUTE last 5s,voice detect timeout!";
        fragment.finishCallback.onNativeException(wbFaceInnerError);
    }
}
