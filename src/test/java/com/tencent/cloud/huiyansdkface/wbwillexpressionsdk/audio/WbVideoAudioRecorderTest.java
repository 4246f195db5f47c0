/*
 * Feeds hand-built microphone reads to the recorder's audioCallback and records what the
 * AudioLevelListener receives: the level of each read, mute changes and final results. detect()
 * builds a fresh VolumeDetector with the given overall timeout and mute wait and starts its clock,
 * so each test controls its own timing.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.AudioLevelListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The voice detection that the recorder runs on each microphone read. */
@RunWith(RobolectricTestRunner.class)
public class WbVideoAudioRecorderTest {
    private final WbVideoAudioRecorder recorder = new WbVideoAudioRecorder();
    private final List<Double> levels = new ArrayList<>();
    private final List<Boolean> mutes = new ArrayList<>();
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        recorder.recording = true;
        recorder.volumeListener = new AudioLevelListener() {
            @Override
            public void onVolumeLevel(double level) {
                levels.add(level);
            }

            @Override
            public void onVolumeResult(int result) {
                results.add(result);
            }

            @Override
            public void onMuteChanged(boolean mute) {
                mutes.add(mute);
            }
        };
    }

    private void detect(long timeoutMs, long muteWaitMs) {
        // startTime is set here, so both the timeout and the mute wait are counted from this
        // moment.
        recorder.volumeDetector = new VolumeDetector(20, timeoutMs, muteWaitMs, recorder.volumeCallback);
        recorder.volumeDetector.startTime = System.currentTimeMillis();
    }

    /** A read of 1024 samples, all of the given value, little-endian. */
    private static byte[] frame(int sample) {
        byte[] data = new byte[2048];
        for (int i = 0; i < data.length; i += 2) {
            // Low byte first, then high byte, so -1001 is stored in two's complement and read back
            // as a signed sample.
            data[i] = (byte) sample;
            data[i + 1] = (byte) (sample >> 8);
        }
        return data;
    }

    @Test
    public void levelComesFromTheSampleMagnitudes() {
        detect(0, 1000);
        recorder.audioCallback.onFrame(frame(1000));
        recorder.audioCallback.onFrame(frame(-1001));
        recorder.audioCallback.onFrame(frame(0));
        // the magnitude sum over 2048 and then over 2, plus one: 1000 / 4 + 1; -1001 reads as 1000
        assertEquals(10 * Math.log10(251), levels.get(0), 1e-9);
        assertEquals(10 * Math.log10(251), levels.get(1), 1e-9);
        // A silent read sums to 0; adding one gives 1, and 10*log10(1) is 0.
        assertEquals(0, levels.get(2), 1e-9);
    }

    @Test
    public void eachReadIsOnePeriodDecidedBySpeechOrSilence() {
        detect(0, 1000);
        recorder.audioCallback.onFrame(frame(0));
        recorder.audioCallback.onFrame(frame(1000));
        recorder.audioCallback.onFrame(frame(0));
        // Each read sets mute: silence gives true, speech false, then silence true again. No
        // result comes while the timeout is 0 and the wait has not yet passed.
        assertEquals(List.of(true, false, true), mutes);
        assertTrue(results.isEmpty());
    }

    @Test
    public void speechThenLongerSilenceThanTheWaitEndsWithResultTwo() throws Exception {
        detect(0, 50);
        recorder.audioCallback.onFrame(frame(1000));
        recorder.audioCallback.onFrame(frame(0));
        recorder.audioCallback.onFrame(frame(0));
        // Silence right after speech does not end detection yet. After sleeping 80 ms, past the 50
        // ms wait, the next silent read gives result 2.
        assertTrue(results.isEmpty());
        Thread.sleep(80);
        recorder.audioCallback.onFrame(frame(0));
        assertEquals(List.of(2), results);
    }

    @Test
    public void silenceAloneNeverEndsButTheOverallTimeoutGivesResultOne() throws Exception {
        // The 10 ms mute wait passes, but no speech ever came, so silence alone gives no result.
        // Once about 120 ms have passed, beyond the 100 ms timeout, the next read gives result 1.
        detect(100, 10);
        recorder.audioCallback.onFrame(frame(0));
        Thread.sleep(40);
        recorder.audioCallback.onFrame(frame(0));
        assertTrue(results.isEmpty());
        Thread.sleep(80);
        recorder.audioCallback.onFrame(frame(0));
        assertEquals(List.of(1), results);
    }
}
