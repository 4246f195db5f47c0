package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaPlayer;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class WbAudioPlayer {
    static final String TAG = "WbAudioPlayer";

    public MediaPlayer player;


    /**
     * Stops and releases the player, then clears it, so repeated calls do nothing. If stop throws,
     * the player is still released and cleared.
     */
    public final void stopPlay() {
        if (player != null) {
            WLogger.d(TAG, "stopPlay");
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                player.release();
                player = null;
            }
        }
    }


    public interface PlayerListener {
        void onPrepared(int duration);

        void onFinish();

        void onError(String type, String reason);

        void onPrepareError(String type, String reason);

        void onStartPlay();
    }

}
