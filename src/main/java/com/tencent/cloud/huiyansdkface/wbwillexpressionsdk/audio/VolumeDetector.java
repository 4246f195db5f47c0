/*
 * Holds the thresholds, counters and mute timing for speech detection. WbVideoAudioRecorder's
 * audio callback updates these fields on each audio frame and calls finish when it reaches a
 * result.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class VolumeDetector {
    static final String TAG = "VolumeDetector";

    /**
     * framePeriod and noiseLimit are static, so every detector shares them; with the defaults, a
     * 3-frame window counts as mute when at least 2 of its frames fall below speechThreshold.
     */
    public static int framePeriod = 3;

    public static int noiseLimit = 2;


    public long startTime;


    double speechThreshold;


    long timeoutMs;


    long muteTimeoutMs;


    int frameCount;


    int noiseCount;


    public boolean muted = true;

    long muteStartTime;

    public boolean firstMute = true;


    public boolean hasSpeech = false;


    public boolean finished = false;

    private int result = 0;


    VolumeListener listener;


    private short[] buffer = new short[320];


    public VolumeDetector(double speechThreshold, long timeoutMs, long muteTimeoutMs,
            VolumeListener listener) {
        this.speechThreshold = speechThreshold;
        this.timeoutMs = timeoutMs;
        this.muteTimeoutMs = muteTimeoutMs;
        this.listener = listener;
    }


    /**
     * Reports a result only once: later calls just log, and the listener is dropped so no mute
     * change reaches it afterwards.
     */
    public final void finish(int result) {
        if (!finished) {
            WLogger.i(TAG, "detect finish:" + result);
            finished = true;
            this.result = result;
            if (listener != null) {
                listener.onVolumeResult(result);
                listener = null;
            }
        } else {
            WLogger.w(TAG, "already finish detect!");
        }
    }

    public interface VolumeListener {

        void onVolumeResult(int result);

        void onMuteChanged(boolean mute);
    }



}
