package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;

import org.junit.Test;

public class FrameConverterTest {
    // a 4 x 2 NV21 frame: Y rows 1 2 3 4 / 5 6 7 8, then one row of V U pairs
    private static final byte[] FRAME = {1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13};

    @Test
    public void rotate90TurnsClockwise() {
        // 2 wide and 4 high: the left column, read upwards, becomes the top row
        assertArrayEquals(new byte[]{5, 1, 6, 2, 7, 3, 8, 4, 10, 11, 12, 13},
                FrameConverter.rotateYuv90(FRAME, 4, 2));
    }

    @Test
    public void rotate270TurnsCounterClockwise() {
        // the right column, read downwards, becomes the top row; the chroma pairs swap places
        assertArrayEquals(new byte[]{4, 8, 3, 7, 2, 6, 1, 5, 12, 13, 10, 11},
                FrameConverter.rotateYuv270(FRAME, 4, 2));
    }

    @Test
    public void nv21BecomesTheCodecsLayout() {
        // The target must be the frame's size: 4 * 2 Y bytes plus 4 * 2 / 2 chroma bytes = 12.
        byte[] target = new byte[FRAME.length];
        new FrameConverter().NV21ToTarget(FRAME, target, 4, 2,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, ImageFormat.NV21, null, null);
        // Semi-planar keeps the Y bytes and turns each V U pair into U V: 10 11 becomes 11 10.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 11, 10, 13, 12}, target);

        new FrameConverter().NV21ToTarget(FRAME, target, 4, 2,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, ImageFormat.NV21, null, null);
        // Planar puts all the U bytes first, then all the V bytes: 11 13, then 10 12.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 11, 13, 10, 12}, target);
    }
}
