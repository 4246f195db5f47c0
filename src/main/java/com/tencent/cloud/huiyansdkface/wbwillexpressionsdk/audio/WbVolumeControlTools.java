/*
 * Reads and sets the music stream volume as a fraction of its maximum, and checks whether audio
 * goes to a wired, USB or Bluetooth output. Each method gets the AudioManager from the given
 * Context and keeps no state.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class WbVolumeControlTools {
    private static final String TAG = "WbVolumeControlTools";

    /**
     * 获取当前音量。
     *
     * @param mContext 上下文。
     * @return 当前音量占最大音量的比例。
     */
    public static float getCurrentVolume(Context mContext) {
        WLogger.i(TAG, "getCurrentVolume");
        AudioManager audioManager =
                (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Both values come from STREAM_MUSIC, the same stream that setVolume changes.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        WLogger.d(TAG, "cur=" + currentVolume + ",max=" + maxVolume);
        // Formatted with a dot in every locale, so that Float.parseFloat can read it back.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // The ratio is rounded to two decimals, so a volume of 7 out of 15 (0.4666...) becomes
        // "0.47" and then 0.47f.
        String result = decimalFormat.format((float) currentVolume / maxVolume);
        float percent = Float.parseFloat(result);

        WLogger.d(TAG, "percent=" + percent);
        return percent;
    }

    /**
     * 设置当前音量大小。
     *
     * @param mContext 上下文。
     * @param level    音量大小。
     */
    public static void setVolume(Context mContext, float level) {
        WLogger.i(TAG, "set Volume:" + level);
        // setStreamVolume below truncates max times level toward zero, so level 0.5 with a maximum
        // of 15 sets 7; flags 0 show no volume UI.
        AudioManager mAudioManager =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // 调整媒体音量
        // 参数1表示要调节的音量
        // 参数2表示调节的音量的大小
        // 参数3表示调节音量时所要显示的情况
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * level), 0);
        WLogger.d(TAG, "set volume finished.");
    }

    /**
     * 判断是否外接设备可用（包含有线耳机，连接上了蓝牙等）
     */
    public static boolean isHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // getDevices needs API 23; on those systems the outputs are scanned, and the first
        // headset-type device found returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                int type = deviceInfo.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    // 3.5mm耳机
                    return true;
                } else if (type == AudioDeviceInfo.TYPE_USB_HEADSET
                        || type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                    // USB耳机
                    return true;
                } else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    // 蓝牙耳机
                    return true;
                }
            }
            return false;
        } else {
            // Older systems fall back to the AudioManager checks for a wired headset or active
            // Bluetooth SCO or A2DP audio.
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        }

    }

}
