package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

/**
 * Receives what the recorder learns from the microphone: the level of each read, the detection
 * result, and each change between speech and silence.
 */
public interface AudioLevelListener {

    void onVolumeLevel(double level);

    void onVolumeResult(int result);

    void onMuteChanged(boolean mute);
}
