package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * Holds the will video's codec and muxer, which the recorder's tasks (EncoderSetupTask,
 * FrameEncodeTask, EncoderFinishTask) drive on its single executor, and captures the microphone,
 * handing each read to listener.
 */
public class VideoEncoder {
    private static final String TAG = "WillVideoEncoder";

    public static final int SAMPLE_RATE = 16000;
    // bytes per microphone read; the level computation reads the first 2048 bytes of each
    public static final int AUDIO_READ_SIZE = 2048;

    // size of the camera frames being encoded, set by EncoderSetupTask
    public static int frameWidth;
    public static int frameHeight;

    public MediaMuxer mediaMuxer;
    public MediaCodec videoCodec;
    public volatile boolean encodeEnabled;
    public volatile boolean encoderStarted;
    public volatile boolean endOfStream;
    public final Queue<byte[]> frameQueue = new ConcurrentLinkedQueue<>();
    public final Object frameLock = new Object();
    public CountDownLatch frameLatch;
    /**
     * Counts only frames the codec accepted as input; 0 marks the next queued frame as the time
     * base.
     */
    public int frameIndex;
    public long startTimestamp;
    public int colorFormat;
    public int codecColorFormat;
    public int selectedColorFormat;
    public byte[] tempBuffer;
    public byte[] swapBuffer;
    public byte[] yuvBuffer;
    public File outputFile;
    /**
     * Stays -1 until the first output format change adds the track.
     */
    public int videoTrackIndex = -1;
    public final FrameConverter yuvConverter = new FrameConverter();
    /**
     * The field is volatile, so the capture thread sees a listener that another thread sets.
     */
    public volatile FrameCallback listener;

    private final WbWillVideoEncodeFinishCallback finishCallback;
    private volatile boolean capturing;
    private boolean muxerStarted;

    public VideoEncoder() {
        this(null);
    }

    public VideoEncoder(WbWillVideoEncodeFinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    /**
     * The first encoder that takes the given type, or null when there is none.
     */
    public static MediaCodecInfo selectCodec(String mimeType) {
        // Codecs are returned in list order, and the MIME type is matched case-insensitively.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The codec's first YUV420 planar or semi-planar input format; throws when it offers neither.
     */
    public static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        for (int format : codecInfo.getCapabilitiesForType(mimeType).colorFormats) {
            // Only these two layouts are accepted, because FrameConverter writes only planar or
            // semi-planar output.
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                return format;
            }
        }
        throw new IllegalStateException("no YUV420 input format in " + codecInfo.getName());
    }

    /**
     * Video mode: enables encoding and starts the microphone. The screen size is only logged.
     */
    public void prepare(boolean enableVideo, int screenWidth, int screenHeight) {
        WLogger.d(TAG, "prepare:" + enableVideo + "," + screenWidth + "x" + screenHeight);
        encodeEnabled = enableVideo;
        startCapture();
    }

    /**
     * Audio-only mode when enableVideo is false: starts the microphone. The rates are only logged.
     */
    public void start(boolean enableVideo, int frameRate, int bitrate) {
        WLogger.d(TAG, "start:" + enableVideo + ",frameRate=" + frameRate + ",bitrate=" + bitrate);
        encodeEnabled = enableVideo;
        startCapture();
    }

    private synchronized void startCapture() {
        // While capture runs, a second start is a no-op.
        if (capturing) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, AUDIO_READ_SIZE * 2));
        // On an initialization failure, capturing stays false and only the log records it.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            WLogger.e(TAG, "AudioRecord init failed");
            audioRecord.release();
            return;
        }
        audioRecord.startRecording();
        capturing = true;
        // The thread releases the microphone itself, because stop() may be called from a listener
        // running on this very thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[AUDIO_READ_SIZE];
                int filled = 0;
                while (capturing) {
                    // A read may return fewer bytes than asked. filled accumulates until the
                    // buffer is full, so the callback always gets exactly 2048 bytes.
                    int read = audioRecord.read(buffer, filled, buffer.length - filled);
                    if (read < 0) {
                        WLogger.e(TAG, "AudioRecord read error:" + read);
                        break;
                    }
                    filled += read;
                    FrameCallback callback = listener;
                    if (filled == buffer.length) {
                        filled = 0;
                        if (callback != null && capturing) {
                            // The buffer is cloned because it is reused for the next read while
                            // the callback may keep the array.
                            callback.onFrame(buffer.clone());
                        }
                    }
                }
                // The loop also exits on a read error; resetting the flag lets a later start open
                // a new recorder.
                capturing = false;
                audioRecord.stop();
                audioRecord.release();
                WLogger.d(TAG, "audio capture stopped");
            }
        }, "WillAudioCapture").start();
    }

    /**
     * Ends microphone capture and the frame stream, and wakes a frame task waiting for a frame.
     */
    public void stop() {
        // stop() does not wait for the capture thread; the microphone is released after that
        // thread's current read returns.
        capturing = false;
        endOfStream = true;
        synchronized (frameLock) {
            if (frameLatch != null) {
                // If the latch is already at zero, countDown has no effect.
                frameLatch.countDown();
            }
        }
    }

    /**
     * Both accessors use videoCodec, whatever trackType is.
     */
    public ByteBuffer getInputBuffer(TrackType trackType, int index) {
        return videoCodec.getInputBuffer(index);
    }

    public ByteBuffer getOutputBuffer(TrackType trackType, int index) {
        return videoCodec.getOutputBuffer(index);
    }

    /**
     * Adds the track and starts the muxer; samples can be written only after this.
     */
    public void onOutputFormatChanged(TrackType trackType, MediaFormat format) {
        // MediaMuxer takes addTrack only before start, so the track must be added before any
        // writeSampleData. A second format change would throw here.
        synchronized (mediaMuxer) {
            videoTrackIndex = mediaMuxer.addTrack(format);
            mediaMuxer.start();
            muxerStarted = true;
        }
        WLogger.d(TAG, "muxer started, track " + videoTrackIndex);
    }

    /**
     * Ends the stream, writes what the codec still holds, and releases codec and muxer. With
     * notify, a video that has samples goes to the finish callback.
     */
    public void finishEncoding(boolean notify) {
        WLogger.d(TAG, "finishEncoding:" + notify);
        // This is set first, so a frame task stops waiting for new frames once the queue is
        // drained.
        endOfStream = true;
        if (videoCodec != null) {
            try {
                if (encoderStarted) {
                    // The end-of-stream input buffer is empty. If no input buffer frees up within
                    // 200 ms, it is not sent, and drain ends after its empty polls.
                    int inputIndex = videoCodec.dequeueInputBuffer(200000L);
                    if (inputIndex >= 0) {
                        videoCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                    drain();
                }
                // stop is inside the try, so release still runs if drain or stop throws.
                videoCodec.stop();
            } catch (Exception e) {
                WLogger.e(TAG, "stop codec failed:" + e);
            }
            videoCodec.release();
            videoCodec = null;
        }
        encoderStarted = false;
        // The value is read before muxerStarted is reset, and it is cleared if the muxer's stop or
        // release throws, so a failed file is not reported.
        boolean hasVideo = muxerStarted;
        if (mediaMuxer != null) {
            try {
                if (muxerStarted) {
                    mediaMuxer.stop();
                }
                mediaMuxer.release();
            } catch (Exception e) {
                WLogger.e(TAG, "stop muxer failed:" + e);
                hasVideo = false;
            }
            mediaMuxer = null;
        }
        muxerStarted = false;
        if (notify && hasVideo && finishCallback != null) {
            finishCallback.onVideoEncodeFinish(outputFile);
        }
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Only empty polls count. Ten 20 ms timeouts, about 200 ms with no output, end the loop.
        for (int tries = 0; tries < 10; ) {
            int index = videoCodec.dequeueOutputBuffer(info, 20000L);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                tries++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onOutputFormatChanged(TrackType.VIDEO, videoCodec.getOutputFormat());
            } else if (index >= 0) {
                // Empty buffers and codec-config buffers are not written, and neither is anything
                // before the muxer starts.
                if (muxerStarted && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    ByteBuffer buffer = getOutputBuffer(TrackType.VIDEO, index);
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    synchronized (mediaMuxer) {
                        mediaMuxer.writeSampleData(videoTrackIndex, buffer, info);
                    }
                }
                // Every output buffer goes back to the codec, whether it was written or not.
                videoCodec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    public enum TrackType {
        VIDEO
    }

    public interface FrameCallback {
        void onFrame(byte[] data);
    }
}
