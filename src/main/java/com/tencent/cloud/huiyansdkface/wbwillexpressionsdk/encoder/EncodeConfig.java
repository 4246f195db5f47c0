package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

import android.graphics.ImageFormat;

/**
 * Camera and encoder settings for the will video. The fields are public and non-final, so the
 * fragment can replace the camera size and rotation before recording starts.
 */
public class EncodeConfig {
    // camera frame size, before rotation
    public int width = 640;
    /**
     * At 640 x 480, an NV21 frame is 640 * 480 * 3 / 2 = 460800 bytes.
     */
    public int height = 480;
    // layout of the camera frames
    public int colorFormat = ImageFormat.NV21;
    /**
     * 1000 * 1000 = 1,000,000.
     */
    public int bitrate = 1000 * 1000;
    public int frameRate = 30;
    public int iFrameInterval = 1;
    public int screenWidth = 720;
    public int screenHeight = 1280;
    public int rotate = 270;
}
