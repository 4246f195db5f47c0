/*
 * Drives the will page under Robolectric through WillHost. Each test opens a bare Activity, starts
 * the host with a JSON settings string, and lets the page run for a set number of milliseconds
 * with runPage. It then checks what the host collected: the event strings, the recorded video and
 * answer audio, the page error code and the music stream volume. tearDown puts back the default
 * locale and stops the host's server after every test.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.alibaba.fastjson.JSON;
import com.ixdevo.example.WillHost;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FaceWillFragmentTest {
    private Activity activity;
    private WillHost host;
    /**
     * JUnit makes a new instance for each test, so this holds the default locale as it was when
     * that test began.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Calls start, login, getFaceResource(false) and startPage in that order, and hands the page
     * the content from the resource call.
     */
    private WbFaceWillContent start(String settings) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new WillHost(activity, System.out, JSON.parseObject(settings));
        host.start();
        host.login();
        WbFaceWillContent content = host.getFaceResource(false).data;
        host.startPage(content);
        return content;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        host.server.stop();
    }

    @Test
    public void willVideoIsRecordedFromTheFramesAndSentWithTheResult() throws Exception {
        start("{\"question\":\"是否本人\",\"video\":true,\"camWidth\":\"64\",\"camHeight\":\"48\"}");
        host.runPage(20000);
        assertTrue(host.video.length() > 0);
        // One 64 x 48 frame in 4:2:0 YUV is 64 * 48 * 3 / 2 = 4608 bytes (3072 luma and 1536
        // chroma), so the file must hold a whole number of frames.
        assertEquals(0, host.video.length() % (64 * 48 * 3 / 2));
        FaceWillResult result = host.getFaceResult(Files.readAllBytes(host.video.toPath()), host.answerAudio).data;
        assertEquals("0", result.code);
        // The server message is also the assertion message, so a failure prints the reply. Its
        // tail must name the same byte count as the file.
        assertTrue(result.msg, result.msg.endsWith("will video " + host.video.length() + " bytes rotate 270"));
    }

    @Test
    public void stoppingThePageMidwayFinishesTheVideoWithoutACallback() throws Exception {
        start("{\"video\":true,\"camWidth\":\"64\",\"camHeight\":\"48\"}");
        host.runPage(5000);
        host.stopPage();
        // Gives 3000 ms more for any pending work after the stop; the video must still be null, so
        // no finished-video callback reached the host.
        host.runPage(3000);
        assertNull(host.video);
    }

    private FaceWillFragment willFragment() {
        // Returns null once the page has removed the child tagged "FaceWill", which is what the
        // stop test checks.
        return (FaceWillFragment) host.page.getChildFragmentManager().findFragmentByTag("FaceWill");
    }

    @Test
    public void pageCountsDownPlaysTheQuestionAndRecordsTheAnswer() throws Exception {
        start("{\"question\":\"是否本人\"}");
        host.runPage(20000);
        int three = host.events.indexOf("countdown 3");
        assertTrue(three >= 0);
        // Requires "countdown 2" and "countdown 1" at the very next indexes, with no other event
        // between the three ticks.
        assertEquals(three + 1, host.events.indexOf("countdown 2"));
        assertEquals(three + 2, host.events.indexOf("countdown 1"));
        assertTrue(host.events.contains("highlight 4/4"));
        assertTrue(host.answerAudio.length() > 0);
        assertEquals("0", host.getFaceResult(null, host.answerAudio).data.code);
    }

    @Test
    public void silenceEndsWithTheMuteTimeoutAndStopsRecording() throws Exception {
        // The 2000 ms mute timeout falls well inside the 20000 ms that runPage allows, so the
        // timeout fires before the run ends.
        start("{\"question\":\"是否本人\",\"mic\":\"silence\",\"muteTimeout\":\"2000\"}");
        host.runPage(20000);
        assertEquals("41102", host.pageError.code);
        assertNull(host.answerAudio);
        // The fragment is still attached after the error, and its recorder must have stopped and
        // given up saving.
        assertFalse(willFragment().recorder.recording);
        assertFalse(willFragment().recorder.saveAudio);
    }

    @Test
    public void questionAudioThatCannotBeLoadedReports41103() throws Exception {
        start("{\"question\":\"是否本人\",\"undecodable\":true}");
        host.runPage(20000);
        assertEquals("41103", host.pageError.code);
    }

    @Test
    public void stopWillRemovesThePageRestoresTheVolumeAndCancelsItsTimers() throws Exception {
        // Only this test changes the default locale; tearDown restores it.
        Locale.setDefault(Locale.GERMANY);
        start("{\"playVolThreshold\":\"0.5\"}");
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        host.runPage(5000);
        // Starting from 3, the page must have raised the stream to 7 while playVolThreshold is
        // 0.5.
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        host.stopPage();
        assertNull(willFragment());
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After the stop, 8000 ms more must produce no answer, no error and no further playing
        // event, so the page's timers were cancelled.
        host.runPage(8000);
        assertNull(host.answerAudio);
        assertNull(host.pageError);
        assertFalse(host.events.contains("playing: 语音识别中"));
    }

    @Test
    public void leavingDuringTheCountdownKeepsTheVolume() throws Exception {
        start("{}");
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // At 1000 ms the page is still in its countdown, and leaving then must not change the
        // volume set above.
        host.runPage(1000);
        host.stopPage();
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
