/*
 * Runs the recorder's setup, frame and finish tasks one after another against a registered 8x4
 * device encoder. It checks the start timestamp, the frame count and the finished file.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import static org.junit.Assert.assertEquals;

import com.ixdevo.example.WillHost;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The recorder's video tasks, run one after another as its single executor runs them. */
@RunWith(RobolectricTestRunner.class)
public class VideoTasksTest {

    @Test
    public void framesAreStampedFromTheFirstFrameAndTheStreamEndsInTheCallback() throws Exception {
        WillHost.registerDeviceEncoder(8, 4);
        File[] finished = new File[1];
        WbVideoAudioRecorder recorder = new WbVideoAudioRecorder();
        recorder.videoEncoder = new VideoEncoder(video -> finished[0] = video);
        recorder.outputPath = File.createTempFile("will", ".mp4").getPath();
        recorder.encodeConfig.width = 8;
        recorder.encodeConfig.height = 4;
        // The recorder fields are set by hand before EncoderSetupTask reads them.
        recorder.encoding = true;

        new EncoderSetupTask(recorder).run();
        new FrameEncodeTask(recorder, WillHost.cameraFrame(8, 4, 0), 1000).run();
        new FrameEncodeTask(recorder, WillHost.cameraFrame(8, 4, 1), 1040).run();
        // startTimestamp comes from the first frame's time, 1000, not from the second frame's
        // 1040. Each encoded frame raises frameIndex by one.
        assertEquals(1000, recorder.videoEncoder.startTimestamp);
        assertEquals(2, recorder.videoEncoder.frameIndex);

        // stop() marks the end of the stream before the finish task runs. The finish task then
        // hands the output file to the callback.
        recorder.videoEncoder.stop();
        new EncoderFinishTask(recorder).run();
        assertEquals(new File(recorder.outputPath).getCanonicalFile(), finished[0].getCanonicalFile());
        // Each 8x4 YUV420 frame takes 8*4*3/2 = 48 bytes, so two frames make a 96-byte file.
        assertEquals(2 * 8 * 4 * 3 / 2, finished[0].length());
    }
}
