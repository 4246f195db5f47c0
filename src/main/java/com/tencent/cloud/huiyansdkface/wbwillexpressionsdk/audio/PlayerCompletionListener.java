/*
 * Handles the end of playback: onCompletion calls the caller's onFinish first, then stopPlay, so
 * the WbAudioPlayer lets go of its MediaPlayer.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaPlayer;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {


    final WbAudioPlayer audioPlayer;

    final WbAudioPlayer.PlayerListener listener;


    public PlayerCompletionListener(WbAudioPlayer audioPlayer, WbAudioPlayer.PlayerListener listener) {
        this.audioPlayer = audioPlayer;
        this.listener = listener;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        WLogger.d(WbAudioPlayer.TAG, "audioInfoPlayer play end!");
        listener.onFinish();
        audioPlayer.stopPlay();
    }
}
