/*
 * Encodes one captured camera frame per task. run adds the frame to the encoder's queue and wakes
 * an encode step that is blocked on an empty queue. It then takes one queued frame, rotates it and
 * converts it to the codec's color format. It feeds that frame to the MediaCodec and writes at
 * most one encoded output buffer to the MediaMuxer. The queue, the latch and lock, the buffers and
 * the timing fields all live on the shared VideoEncoder, and EncoderSetupTask must have set
 * encoderStarted before anything is encoded.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.FrameConverter;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncoder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public final class FrameEncodeTask implements Runnable {
    private static final String TAG = "WillVideoEncoder";

    final WbVideoAudioRecorder recorder;

    /**
     * Raw camera frame; it is queued as is and rotated only when it is polled.
     */
    final byte[] frame;

    /**
     * Capture time of the frame; its difference from the first frame's time, times 1000, becomes
     * the presentation time.
     */
    final long timestamp;


    public FrameEncodeTask(WbVideoAudioRecorder recorder, byte[] frame, long timestamp) {
        this.recorder = recorder;
        this.frame = frame;
        this.timestamp = timestamp;
    }


    @Override
    public final void run() {
        // Nothing happens unless the recorder is encoding; cancelRecord clears this flag.
        if (recorder.encoding) {
            if (recorder.videoEncoder == null) {
                return;
            }
            // queue the incoming frame and wake a waiting encoder
            VideoEncoder videoEncoder = recorder.videoEncoder;
            if (videoEncoder.encodeEnabled) {
                // Frames are only queued once setup has created both the codec and the muxer;
                // earlier frames are dropped with a log line.
                if (videoEncoder.videoCodec != null && videoEncoder.mediaMuxer != null) {
                    WLogger.d(TAG, "Queueing frame");
                    videoEncoder.frameQueue.add(frame);
                    synchronized (videoEncoder.frameLock) {
                        // Holding frameLock here and where a latch is created below keeps this
                        // check and count-down from running while the latch is being replaced. A
                        // latch already at zero is left alone.
                        if (videoEncoder.frameLatch != null && videoEncoder.frameLatch.getCount() > 0L) {
                            videoEncoder.frameLatch.countDown();
                        }
                    }
                } else {
                    Log.d(TAG, "Failed to queue frame. Encoding not started");
                }
            }

            // encode one queued frame and write the output to the muxer
            if (videoEncoder.encodeEnabled && videoEncoder.encoderStarted) {
                WLogger.d(TAG, "Encoder started");
                // Encoding continues until end of stream is flagged and the queue has drained.
                if (!videoEncoder.endOfStream || videoEncoder.frameQueue.size() != 0) {
                    byte[] nextFrame = videoEncoder.frameQueue.poll();
                    // On an empty queue this step installs a fresh one-count latch, blocks until
                    // the next queued frame counts it down, then polls again. If the wait is
                    // interrupted, the second poll may still be null and the step ends.
                    if (nextFrame == null || nextFrame.length == 0) {
                        synchronized (videoEncoder.frameLock) {
                            videoEncoder.frameLatch = new CountDownLatch(1);
                        }
                        try {
                            videoEncoder.frameLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        nextFrame = videoEncoder.frameQueue.poll();
                    }
                    if (nextFrame != null) {
                        try {
                            int width = VideoEncoder.frameWidth;
                            int height = VideoEncoder.frameHeight;
                            // The rotation setting is parsed for every frame: 90 selects the
                            // 90-degree rotation and any other number the 270-degree one. A
                            // non-numeric value throws and is caught below, which drops this
                            // frame.
                            byte[] rotated = Integer.parseInt(Param.getRolateInfo()) == 90
                                    ? FrameConverter.rotateYuv90(nextFrame, width, height)
                                    : FrameConverter.rotateYuv270(nextFrame, width, height);
                            // Height and width are passed swapped because the rotated frame is
                            // frameHeight wide, which matches the swapped format in
                            // EncoderSetupTask.
                            videoEncoder.yuvConverter.NV21ToTarget(rotated, videoEncoder.yuvBuffer, height, width,
                                    videoEncoder.codecColorFormat, videoEncoder.colorFormat,
                                    videoEncoder.tempBuffer, videoEncoder.swapBuffer);
                            byte[] yuv = videoEncoder.yuvBuffer;
                            // Waits up to 200000 microseconds (200 ms) for a free input buffer.
                            int inputIndex = videoEncoder.videoCodec.dequeueInputBuffer(200000L);
                            // The first frame fed to the codec fixes the time origin; if no input
                            // buffer was free, frameIndex stays 0 and the next frame sets the
                            // origin again.
                            if (videoEncoder.frameIndex == 0) {
                                videoEncoder.startTimestamp = timestamp;
                            }
                            // For example, a timestamp 40 above the start gives a presentation
                            // time of 40000 microseconds.
                            long presentationTimeUs = (timestamp - videoEncoder.startTimestamp) * 1000L;
                            // With no free input buffer the frame is dropped, but the output side
                            // is still drained below.
                            if (inputIndex >= 0) {
                                ByteBuffer inputBuffer = videoEncoder.getInputBuffer(VideoEncoder.TrackType.VIDEO,
                                        inputIndex);
                                ((Buffer) inputBuffer).clear();
                                inputBuffer.put(yuv);
                                videoEncoder.videoCodec.queueInputBuffer(inputIndex, 0, yuv.length,
                                        presentationTimeUs, 0);
                                videoEncoder.frameIndex++;
                            }
                            // Only one output buffer is drained per task, with a wait of up to 200
                            // ms for it.
                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                            int outputIndex = videoEncoder.videoCodec.dequeueOutputBuffer(bufferInfo, 200000L);
                            // Try-again-later and a changed output format both end this task
                            // without writing a sample.
                            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                WLogger.e(TAG, "No output from encoder available");
                                return;
                            }
                            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                MediaFormat outputFormat = videoEncoder.videoCodec.getOutputFormat();
                                videoEncoder.onOutputFormatChanged(VideoEncoder.TrackType.VIDEO, outputFormat);
                                return;
                            }
                            if (outputIndex < 0) {
                                WLogger.e(TAG,
                                        "unexpected result from encoder.dequeueOutputBuffer: " + outputIndex);
                                return;
                            }
                            // Only a sample with a non-negative size and a non-negative
                            // presentation time is written.
                            if (bufferInfo.size >= 0 && bufferInfo.presentationTimeUs >= 0L) {
                                ByteBuffer outputBuffer = videoEncoder.getOutputBuffer(VideoEncoder.TrackType.VIDEO,
                                        outputIndex);
                                if (outputBuffer == null) {
                                    WLogger.e(TAG, "encoderOutputBuffer " + outputIndex + " was null");
                                    return;
                                }
                                ((Buffer) outputBuffer).position(bufferInfo.offset);
                                ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                                WLogger.d(TAG, "media muxer write video data outputindex " + videoEncoder.frameIndex);
                                WLogger.d(TAG,
                                        "video mBufferInfo:offset=" + bufferInfo.offset + ",size=" + bufferInfo.size
                                                + ",pst=" + bufferInfo.presentationTimeUs + ",flag=" + bufferInfo.flags);
                                // Writes go through a lock on the muxer, so they do not interleave
                                // with other writes locked on the same object.
                                // The buffer goes back to the codec even when the write throws.
                                try {
                                    synchronized (videoEncoder.mediaMuxer) {
                                        videoEncoder.mediaMuxer.writeSampleData(videoEncoder.videoTrackIndex,
                                                outputBuffer, bufferInfo);
                                    }
                                } finally {
                                    videoEncoder.videoCodec.releaseOutputBuffer(outputIndex, false);
                                }
                                WLogger.d(TAG, "videoEncoder releaseOutputBuffer");
                            }
                        } catch (Exception e) {
                            // Any failure in rotation, conversion or the codec is logged with its
                            // full stack trace as one string, and only this frame is lost.
                            StringWriter stringWriter = new StringWriter();
                            PrintWriter printWriter = new PrintWriter(stringWriter);
                            e.printStackTrace(printWriter);
                            String stackTrace = stringWriter.toString();
                            try {
                                stringWriter.close();
                                printWriter.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            WLogger.e(TAG, stackTrace);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
