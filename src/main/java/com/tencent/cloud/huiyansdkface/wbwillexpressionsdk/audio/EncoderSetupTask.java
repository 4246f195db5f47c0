/*
 * Prepares the recorder's video encoder before any frames are encoded. run deletes any old output
 * file and opens an MP4 MediaMuxer there. On API 18 and up it then sizes the YUV work buffers,
 * picks an AVC encoder and color format, and configures and starts a MediaCodec. It reads
 * outputPath, encodeConfig and videoEncoder from WbVideoAudioRecorder and writes its results into
 * that VideoEncoder, including the static frame size. Setting encoderStarted at the end is what
 * lets FrameEncodeTask begin encoding; each failing step logs and leaves it unset.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.EncodeConfig;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncoder;

import java.io.File;
import java.io.IOException;

public final class EncoderSetupTask implements Runnable {
    private static final String TAG = "WillVideoEncoder";

    final WbVideoAudioRecorder recorder;

    public EncoderSetupTask(WbVideoAudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        VideoEncoder videoEncoder = recorder.videoEncoder;
        EncodeConfig encodeConfig = recorder.encodeConfig;

        // Both muxer attempts below write to this path, and the encoder keeps the File as its
        // output.
        File outputFile = new File(recorder.outputPath);

        int width = encodeConfig.width;
        int height = encodeConfig.height;
        int colorFormat = encodeConfig.colorFormat;
        int bitrate = encodeConfig.bitrate;
        int framerate = encodeConfig.frameRate;
        int iframeInterval = encodeConfig.iFrameInterval;
        int screenHeight = encodeConfig.screenHeight;
        int screenWidth = encodeConfig.screenWidth;

        try {
            // Removes output from an earlier run so the muxer starts a new file; the boolean
            // result is ignored, so a missing file is fine.
            outputFile.delete();
            String outputPath = outputFile.getCanonicalPath();
            // An existing muxer is kept, so repeating setup on the same encoder does not open a
            // second one.
            if (videoEncoder.mediaMuxer == null) {
                videoEncoder.mediaMuxer = new MediaMuxer(outputPath,
                        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
        } catch (IOException e) {
            WLogger.e(TAG,
                    "Unable to get path for " + outputFile);
            // Without a muxer there is nowhere to write, so setup stops before prepare is called.
            return;
        }

        videoEncoder.prepare(true, screenWidth, screenHeight);

        String msg;

        // every failure below still falls through to the final sleep
        setup:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WLogger.d(TAG, "startEncoding:" + width + "," + height);

            if (videoEncoder.encodeEnabled) {

                // These are static, so every VideoEncoder shares one frame size; FrameEncodeTask
                // reads them when rotating and converting frames.
                VideoEncoder.frameWidth = width;
                VideoEncoder.frameHeight = height;
                videoEncoder.colorFormat = colorFormat;

                // Size of one 4:2:0 frame: a full luma plane plus two quarter-size chroma planes.
                // For example, 640x480 gives 307200 * 3 / 2 = 460800 bytes for each of the three
                // buffers.
                int yuvLength = width * height * 3 / 2;

                videoEncoder.tempBuffer = new byte[yuvLength];
                videoEncoder.swapBuffer = new byte[yuvLength];
                videoEncoder.yuvBuffer = new byte[yuvLength];

                videoEncoder.outputFile = outputFile;

                try {
                    String outputPath = outputFile.getCanonicalPath();
                    WLogger.d(TAG, "new MediaMuxer");
                    if (videoEncoder.mediaMuxer == null) {
                        videoEncoder.mediaMuxer = new MediaMuxer(outputPath,
                                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "Unable to get path for " + outputFile + "," + e.toString();
                    debugMsg(msg);
                    break setup;
                }

                WLogger.d(TAG, "selectCodec");
                MediaCodecInfo mediaCodecInfo = VideoEncoder.selectCodec(MediaFormat.MIMETYPE_VIDEO_AVC);
                if (mediaCodecInfo != null) {
                    WLogger.i(TAG, "found codec: " + mediaCodecInfo.getName());
                    // The semi-planar default is set first so codecColorFormat stays valid if
                    // selectColorFormat throws; in that case selectedColorFormat keeps its old
                    // value.
                    videoEncoder.codecColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    try {
                        videoEncoder.selectedColorFormat = videoEncoder.codecColorFormat =
                                VideoEncoder.selectColorFormat(mediaCodecInfo, MediaFormat.MIMETYPE_VIDEO_AVC);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WLogger.e(TAG, "Unable to find color format use default");
                        videoEncoder.codecColorFormat =
                                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    }


                    try {
                        videoEncoder.videoCodec =
                                MediaCodec.createByCodecName(mediaCodecInfo.getName());
                        WLogger.d(TAG, "Create videoEncoder createByCodecName");

                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = "Unable to create MediaCodec " + e.toString();
                        debugMsg(msg);
                        break setup;
                    }
                    try {
                        // Height and width are swapped because FrameEncodeTask rotates each frame
                        // by 90 or 270 degrees before encoding. A 640x480 camera frame is
                        // therefore encoded as 480 wide by 640 high.
                        MediaFormat mediaFormat = MediaFormat
                                .createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VideoEncoder.frameHeight,
                                        VideoEncoder.frameWidth);
                        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
                        mediaFormat
                                .setInteger(MediaFormat.KEY_COLOR_FORMAT, videoEncoder.codecColorFormat);
                        mediaFormat
                                .setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
                        // No output surface or crypto is given, because frames are fed in as byte
                        // buffers; the flag makes this codec an encoder.
                        videoEncoder.videoCodec.configure(mediaFormat, null, null,
                                MediaCodec.CONFIGURE_FLAG_ENCODE);
                        videoEncoder.videoCodec.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = "encoder configure failed:" + e.toString();
                        WLogger.e(TAG, msg);
                        break setup;
                    }
                    WLogger.i(TAG,
                            "Initialization complete. Starting encoder..."
                                    + Thread.currentThread().getName());

                    // Only reached after configure and start succeed; FrameEncodeTask encodes
                    // nothing until this is true.
                    videoEncoder.encoderStarted = true;
                } else {
                    // No AVC encoder was found, so encoderStarted stays false and no frame gets
                    // encoded.
                    msg = "Unable to find an appropriate codec for " + MediaFormat.MIMETYPE_VIDEO_AVC;
                    WLogger.e(TAG, msg);
                }
            }
        } else {
            msg = "not support recording!";
            debugMsg(msg);
        }

        try {
            Thread.sleep(0L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup failures are logged at warn level under this class's tag.
     */
    private void debugMsg(String msg) {

        WLogger.w(TAG, msg);
    }

}
