package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;

/**
 * NV21 frame helpers: rotation by 90 or 270 degrees, and conversion to the codec's YUV420 layout.
 */
public class FrameConverter {

    /**
     * Rotates a width x height NV21 frame 90 degrees clockwise; the result is height wide.
     */
    public static byte[] rotateYuv90(byte[] data, int width, int height) {
        // The output holds width*height luma bytes plus half as many chroma bytes. Width and
        // height must be even, or the chroma pairs misalign.
        byte[] out = new byte[width * height * 3 / 2];
        int i = 0;
        for (int x = 0; x < width; x++) {
            // Each column, read bottom-up, becomes one output row, which turns the frame
            // clockwise.
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = data[y * width + x];
            }
        }
        int uv = width * height;
        // Chroma rows are half as many and hold byte pairs. x steps by 2, so each pair moves
        // together and keeps its order.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = data[uv + y * width + x];
                out[i++] = data[uv + y * width + x + 1];
            }
        }
        return out;
    }

    /**
     * Rotates a width x height NV21 frame 270 degrees clockwise; the result is height wide.
     */
    public static byte[] rotateYuv270(byte[] data, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int i = 0;
        // Columns are read right to left and top-down, which turns the frame counter-clockwise,
        // the same as 270 clockwise.
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                out[i++] = data[y * width + x];
            }
        }
        int uv = width * height;
        // The loop starts at width - 2, so that x is always the first byte of a pair.
        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                out[i++] = data[uv + y * width + x];
                out[i++] = data[uv + y * width + x + 1];
            }
        }
        return out;
    }

    /**
     * Copies a frame into target in the codec's layout: semi-planar (Y, then U V pairs) or, for
     * any other codec format, planar I420 (Y, then U, then V). colorFormat is the frame's own
     * layout: NV21 keeps V before U, anything else is read as U before V. The temp and swap
     * buffers are the caller's scratch space; this conversion works in place in target.
     */
    public void NV21ToTarget(byte[] data, byte[] target, int width, int height, int codecColorFormat,
                             int colorFormat, byte[] temp, byte[] swap) {
        int ySize = width * height;
        // quarter is the number of chroma pairs. At 640 x 480, ySize is 307200 and quarter is
        // 76800.
        int quarter = ySize / 4;
        // The luma plane is copied unchanged; only chroma is reordered.
        System.arraycopy(data, 0, target, 0, ySize);
        boolean vuOrder = colorFormat == ImageFormat.NV21;
        boolean semiPlanar = codecColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        for (int i = 0; i < quarter; i++) {
            byte first = data[ySize + 2 * i];
            byte second = data[ySize + 2 * i + 1];
            byte u = vuOrder ? second : first;
            byte v = vuOrder ? first : second;
            // In the planar case, data and target must be different arrays. The V writes land on
            // chroma bytes that have not been read yet.
            if (semiPlanar) {
                target[ySize + 2 * i] = u;
                target[ySize + 2 * i + 1] = v;
            } else {
                // In the planar case, U fills ySize..ySize+quarter and V follows. At 640 x 480,
                // that is U at 307200 and V at 384000.
                target[ySize + i] = u;
                target[ySize + quarter + i] = v;
            }
        }
    }
}
