/*
 * Turns the question player's events into fragment actions. The reported duration is stored on the
 * fragment, and the start of playback launches the timer that highlights the question text. The
 * end of playback restores the saved volume and begins answer detection. Prepare and playback
 * failures are reported as native exceptions with separate codes. The listener reads and writes
 * fragment fields directly, so onPrepared has to run before onStartPlay or the typing speed is
 * computed from a stale duration.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import com.tencent.cloud.huiyansdkface.facelight.common.WbTimer;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.WbAudioPlayer;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.WbVolumeControlTools;

/**
 * Drives the fragment from player events.
 */
final class AudioPlayListener implements WbAudioPlayer.PlayerListener {
    final FaceWillFragment fragment;

    AudioPlayListener(FaceWillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartPlay() {
        WLogger.i("FaceWillFragment", "onStartPlay");

        int len = fragment.question.length();
        // Gives the milliseconds per character: a 6000 ms clip with a 12-character question gives
        // 500 ms.
        long speed = fragment.audioDuration / len;
        WLogger.d("FaceWillFragment", "len=" + len + ",speed=" + speed);
        // The typing timer is made only once; its first run has no delay, so the first character
        // lights up as soon as playback starts.
        if (fragment.typeTimer == null) {
            fragment.typeTimer = new WbTimer();
            fragment.typeTimer.scheduleAtFixedRate(fragment.typeTask, 0, speed);
        }
    }

    @Override
    public void onPrepared(int duration) {
        WLogger.d("FaceWillFragment", "audio prepared:" + duration);
        fragment.audioDuration = duration;
    }

    @Override
    public void onPrepareError(String type, String reason) {
        WLogger.e("FaceWillFragment", "onPrepareError:" + type + "," + reason);
        WbFaceInnerError error = new WbFaceInnerError();
        error.domain = "WBFaceWillErrorDomainNativeException";
        // 41103 covers a bad source or a failed prepare; 41104 below covers a failure to start or
        // to keep playing.
        error.code = "41103";
        error.desc = "播报音频文件加载失败";
        error.reason = type + "," + reason;
        fragment.finishCallback.onNativeException(error);
    }

    @Override
    public void onFinish() {
        WLogger.i("FaceWillFragment", "onPlayFinish");
        WbVolumeControlTools.setVolume(fragment.appContext, fragment.originalVolume);
        FaceWillFragment.startDetectAnswerAndUpload(fragment);
    }

    @Override
    public void onError(String type, String reason) {
        WLogger.e("FaceWillFragment", "onPlayError:" + type + "," + reason);
        WbFaceInnerError error = new WbFaceInnerError();
        error.domain = "WBFaceWillErrorDomainNativeException";
        error.code = "41104";
        error.desc = "麦克风被占用，音频播报失败";
        error.reason = type + "," + reason;
        fragment.finishCallback.onNativeException(error);
    }
}
