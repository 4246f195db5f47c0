/*
 * Finishes video encoding on the recorder's executor: run calls finishEncoding(true) on the
 * encoder the recorder holds when the task runs, and only logs when no encoder is set.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class EncoderFinishTask implements Runnable {
    final WbVideoAudioRecorder recorder;


    public EncoderFinishTask(WbVideoAudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        WLogger.d(WbVideoAudioRecorder.TAG, "stopWork singleVideoEncodeThreadExecutor run");
        if (recorder.videoEncoder != null) {
            recorder.videoEncoder.finishEncoding(true);
        } else {
            WLogger.d(WbVideoAudioRecorder.TAG, "stopWork video Encoder =null");
        }
    }
}
