/*
 * Ends the pre-question countdown. It ignores ticks, and on finish it stops the 3-2-1 tick timer,
 * hides the countdown layout and starts the question audio.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;

final class CountdownStartTimer extends CloudFaceCountDownTimer {
    final FaceWillFragment fragment;

    CountdownStartTimer(FaceWillFragment fragment) {
        super(3500, 3000);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (fragment.tickTimer != null) {
            fragment.tickTimer.cancel();
            // The field is nulled as well, so onStop skips a second cancel.
            FaceWillFragment.clearTickTimer(fragment);
        }
        fragment.countDownLayout.setVisibility(View.GONE);
        FaceWillFragment.startPlayAudioAndShowAni(fragment);
    }
}
