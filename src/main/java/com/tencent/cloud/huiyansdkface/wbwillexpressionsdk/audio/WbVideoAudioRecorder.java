/*
 * Holds the state of one recording, which the encoder tasks and the audio callback share.
 * audioCallback turns each PCM frame into a level in decibels and reports it. It runs speech and
 * mute detection on volumeDetector and, when saveAudio is set, appends the raw bytes to
 * audioBuffer. cancelRecord stops this audio handling, drops the buffered audio and queues
 * finishEncoding(false) on videoExecutor.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.AudioBuffer;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.AudioLevelListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.EncodeConfig;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WbVideoAudioRecorder {
    static final String TAG = "WbVideoAudioRecorder";

    public VideoEncoder videoEncoder;
    public AudioLevelListener volumeListener;

    public String outputPath;


    public VolumeDetector volumeDetector;

    /**
     * Tasks submitted here run one at a time in submission order, so the finish step queued by
     * cancelRecord runs after any work already waiting.
     */
    public ExecutorService videoExecutor = Executors.newSingleThreadExecutor();

    public EncodeConfig encodeConfig = new EncodeConfig();

    public boolean saveAudio;
    public AudioBuffer audioBuffer;

    public boolean recording;

    /**
     * Leaves the detector finished, with its counters at zero and its state muted, before
     * forwarding the result; mute changes pass straight through.
     */
    public VolumeDetector.VolumeListener volumeCallback = new VolumeDetector.VolumeListener() {
        @Override
        public final void onVolumeResult(int result) {

            volumeDetector.finished = true;
            volumeDetector.frameCount = 0;
            volumeDetector.muted = true;
            volumeDetector.noiseCount = 0;


            volumeListener.onVolumeResult(result);
        }

        @Override
        public final void onMuteChanged(boolean mute) {

            volumeListener.onMuteChanged(mute);
        }
    };


    public boolean encoding;


    public VideoEncoder.FrameCallback audioCallback = new VideoEncoder.FrameCallback() {

        @Override
        public final void onFrame(byte[] data) {
            if (recording) {
                // average amplitude of the 16-bit little-endian PCM samples
                double sum = 0;
                // Reads the first 2048 bytes as 1024 little-endian 16-bit samples, so data must
                // hold at least 2048 bytes.
                for (int i = 0; i < 2048; i += 2) {
                    int value = (data[i] & 0xff) + ((data[i + 1] & 0xff) << 8);
                    // Values of 32768 and up are negative samples. XOR with 65535 gives their
                    // magnitude minus one, so 0xFFFF (-1) becomes 0 and 0x8000 (-32768) becomes
                    // 32767.
                    if (value >= 32768) {
                        value = value ^ 65535;
                    }
                    sum += Math.abs(value);
                }
                // sum / 4096 is a quarter of the mean magnitude, and adding 1 keeps silence at
                // level 0 instead of negative infinity. For example, 1024 samples of magnitude
                // 4000 give 1000 + 1 and a level of about 30.0.
                double amplitude = sum / 2048 / 2 + 1;
                double level = 10d * Math.log10(amplitude);

                volumeListener.onVolumeLevel(level);

                VolumeDetector detector = volumeDetector;
                long elapsedTime = System.currentTimeMillis() - detector.startTime;
                // A timeoutMs of zero or less turns off the overall timeout; reaching the timeout
                // ends detection with result 1.
                if (!detector.finished && detector.timeoutMs > 0 && elapsedTime >= detector.timeoutMs) {
                    detector.finish(1);
                } else {
                    WLogger.d(VolumeDetector.TAG, "voice detection delay arrived:" + 3);
                    // Each audio frame counts as three detector frames with the same level. With
                    // the default framePeriod of 3 and frameCount starting at 0, one audio frame
                    // fills one window, so noiseCount ends at 0 or 3.
                    for (int index = 0; index < 3 && !detector.finished; index++) {
                        detector.frameCount++;
                        // The first frame of each window clears the quiet-frame count.
                        if (detector.frameCount % VolumeDetector.framePeriod == 1) {
                            detector.noiseCount = 0;
                        }
                        boolean active = level >= detector.speechThreshold;
                        if (!active) {
                            detector.noiseCount++;
                            WLogger.d(VolumeDetector.TAG, "isNoise:" + detector.noiseCount + "," + (
                                    detector.frameCount % VolumeDetector.framePeriod));
                        } else {
                            WLogger.d(VolumeDetector.TAG,
                                    "isSpeech:" + detector.noiseCount + "," + (detector.frameCount % VolumeDetector.framePeriod));
                        }
                        boolean isFramePeriod = ((detector.frameCount % VolumeDetector.framePeriod) == 0);
                        if (isFramePeriod) {
                            if (detector.noiseCount >= VolumeDetector.noiseLimit) {
                                WLogger.d(VolumeDetector.TAG, "isMute==true");
                                if (!detector.muted) {
                                    detector.muteStartTime = System.currentTimeMillis();
                                } else {
                                    // The very first mute window also starts the timer, because no
                                    // earlier sound has started it.
                                    if (detector.firstMute) {
                                        detector.muteStartTime = System.currentTimeMillis();
                                        detector.firstMute = false;
                                    }
                                    long muteTime = System.currentTimeMillis() - detector.muteStartTime;
                                    // Result 2 needs speech earlier, followed by silence longer
                                    // than muteTimeoutMs.
                                    if (detector.hasSpeech && muteTime > detector.muteTimeoutMs) {
                                        detector.finish(2);
                                    }
                                }
                                detector.muted = true;
                            } else {
                                WLogger.d(VolumeDetector.TAG, "isMute==false");
                                detector.muted = false;
                                detector.hasSpeech = true;
                            }
                            // listener is null after finish, so mute changes stop once detection
                            // ends.
                            if (detector.listener != null) {
                                detector.listener.onMuteChanged(detector.muted);
                            }
                        }
                    }
                }
            }
            // Saving runs even when not recording; the stream is created on the first saved frame.
            if (saveAudio) {
                AudioBuffer buffer = audioBuffer;
                if (buffer.outputStream == null) {
                    buffer.outputStream = new ByteArrayOutputStream();
                }
                try {
                    buffer.outputStream.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Deletes everything inside fileFolder, recursing into each subfolder before removing it, but
     * leaves fileFolder itself in place. A null folder, or one that listFiles cannot read, is left
     * untouched.
     */
    public final void deleteDirectory(File fileFolder) {
        if (fileFolder != null) {
            File[] files = fileFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    public final void cancelRecord() {
        WLogger.i(TAG, "cancelRecord");
        // The flags are cleared before audioBuffer is released, so a callback that checks
        // saveAudio afterwards skips the buffer.
        saveAudio = false;
        recording = false;

        if (audioBuffer != null) {
            if (audioBuffer.outputStream != null) {
                try {
                    audioBuffer.outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                audioBuffer.outputStream = null;
            }
            audioBuffer = null;
        }


        VideoEncoder encoder = videoEncoder;
        if (encoder != null) {

            encoder.stop();
            if (encoding) {

                // Clearing encoding first makes a repeated cancel skip the submit and stops
                // FrameEncodeTask from doing more work.
                encoding = false;
                videoExecutor.submit(new Runnable() {
                    @Override
                    public final void run() {
                        WLogger.d(TAG, "cancelRecord singleVideoEncodeThreadExecutor run");
                        // false is passed here; the stop path in EncoderFinishTask passes true.
                        videoEncoder.finishEncoding(false);
                    }
                });
            }
        } else {
            WLogger.d(TAG, "cancelRecord video Encoder =null");
        }
    }


}
