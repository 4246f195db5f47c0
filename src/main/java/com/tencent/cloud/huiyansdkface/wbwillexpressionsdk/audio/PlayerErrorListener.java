/*
 * Handles a MediaPlayer error: onError passes the what and extra codes to the PlayerListener as
 * "what,extra", then calls stopPlay. Returning true marks the error as handled, so MediaPlayer
 * does not also call its completion listener.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaPlayer;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    final WbAudioPlayer audioPlayer;
    final WbAudioPlayer.PlayerListener listener;


    public PlayerErrorListener(WbAudioPlayer audioPlayer, WbAudioPlayer.PlayerListener listener) {
        this.audioPlayer = audioPlayer;
        this.listener = listener;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        WLogger.e(WbAudioPlayer.TAG, "audioInfoPlayer error:" + what + ","
                + extra);
        listener.onError("play error", what + "," + extra);
        audioPlayer.stopPlay();
        return true;
    }
}
