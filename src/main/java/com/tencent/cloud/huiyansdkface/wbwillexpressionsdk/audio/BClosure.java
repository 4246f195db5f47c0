package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaPlayer;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * Error callback for the player: it reports the codes to the listener and then releases the
 * player.
 */
public final class BClosure implements MediaPlayer.OnErrorListener {

    final WbAudioPlayer audioPlayer;
    final WbAudioPlayer.PlayerListener listener;


    public BClosure(WbAudioPlayer audioPlayer, WbAudioPlayer.PlayerListener listener) {
        this.audioPlayer = audioPlayer;
        this.listener = listener;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        WLogger.e(WbAudioPlayer.TAG, "audioInfoPlayer error:" + i + ","
                + i1);
        listener.onError("play error", i + "," + i1);
        audioPlayer.stopPlay();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
