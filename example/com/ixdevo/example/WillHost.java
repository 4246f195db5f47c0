/*
 * Plays the host around the face SDK's will mode on a Robolectric device. start() serves an order
 * from the local WillServer and fills Param. login(), getFaceResource() and getFaceResult() each
 * pass an Answer to WbFaceWillImpl and step the clocks until it is called back, or for up to 10 s
 * of device time. startPage(), runPage() and stopPage() show the will page inside HostPage, feed
 * it microphone audio and camera frames, and watch its views. Everything observed goes through
 * event(), which prints it and keeps it in events. Calls follow WillExample's order: start, login,
 * resource, then the page.
 */
package com.ixdevo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.FaceView;
import com.tencent.cloud.huiyansdkface.facelight.provider.PermissionInfo;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeInterface;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbUiTips;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.R;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.WbFaceWillImpl;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import willserver.WillServer;

/**
 * Does the face-verification SDK's part as host of the will mode, beginning behind its licence
 * check: starts the will server stand-in, fills Param as the SDK does at init, and drives
 * WbFaceWillImpl (login, resource, page, result) with a plain delegate mode of its own, printing
 * each result or error. Robolectric plays the device: media player, microphone, camera frames.
 */
public class WillHost {
    /**
     * The id of HostPage's FrameLayout, which startPage also passes to startWill as the container,
     * so the two must stay equal.
     */
    private static final int CONTAINER_ID = 0x7f0f0001;

    /**
     * Read through setting() as strings with a fallback; boolean flags use getBooleanValue, so an
     * absent flag is false.
     */
    public final JSONObject settings;
    public final WillServer server = new WillServer();
    public final HostMode mode = new HostMode();
    public final WbFaceWillImpl will;
    public final List<String> events = new ArrayList<>();
    private final Activity activity;
    private final PrintStream out;
    /**
     * Parsed once from camWidth and camHeight, default 640 x 480; a non-numeric value makes the
     * constructor throw NumberFormatException.
     */
    private final int cameraWidth;
    private final int cameraHeight;

    public WillHost(Activity activity, PrintStream out, JSONObject settings) {
        this.activity = activity;
        this.out = out;
        this.settings = settings;
        this.cameraWidth = Integer.parseInt(setting("camWidth", "640"));
        this.cameraHeight = Integer.parseInt(setting("camHeight", "480"));
        // Field initializers run before this body, so mode already exists when the will mode is
        // built over it.
        this.will = new WbFaceWillImpl(mode);
    }

    /**
     * The fallback applies only when the key is absent or JSON null; any other value is returned
     * as given.
     */
    private String setting(String name, String fallback) {
        String value = settings.getString(name);
        return value != null ? value : fallback;
    }

    /** Serves the order, points the SDK at the server and fills Param as the SDK does at init. */
    public void start() throws Exception {
        String question = setting("question", "您是否本人自愿办理此业务？");
        // The audio is left out when noAudio is set, so the order then has no question audio.
        server.putOrder(setting("orderNo", "order-1"), question, setting("answer", "是"),
                settings.getBooleanValue("noAudio") ? null : WillServer.questionWav(question));
        System.setProperty(WeOkHttpProvider.BASE_URL_PROPERTY, server.start());
        Param.setAppId(setting("appId", "IDA0001"));
        // orderNo is read with the same fallback as in putOrder, so Param names the order the
        // server holds.
        Param.setOrderNo(setting("orderNo", "order-1"));
        Param.setUserId(setting("userId", "user-1"));
        Param.setVersion("1.0.0");
        Param.setRolateInfo(setting("rotate", "270"));
        Param.setCsrfToken(null);
        // Runs the SDK's verify-start and enter-page hooks in that order before any login.
        will.onStartFaceVerify(activity);
        will.onEnterFaceLivePage(new WbUiTips());
    }

    /** The page's end: the answer audio, or the error it reported, and the will video. */
    public volatile String answerAudio;
    public volatile WbFaceInnerError pageError;
    public volatile File video;
    public HostPage page;
    /**
     * The single microphone every AudioRecord reads from once startPage installs it.
     */
    public final Microphone microphone = new Microphone();

    /**
     * Builds the WillParam from the content and the settings, readies the device (media player,
     * microphone, encoder), shows the host's face page and starts the will page in it.
     */
    public void startPage(WbFaceWillContent content) {
        WillParam param = new WillParam();
        param.setQuestion(content.question);
        param.setAnswer(content.answer);
        param.setAudio(content.questionAudio);
        param.setPlayVolThreshold(setting("playVolThreshold", "0.5"));
        param.setMuteThreshold(setting("muteThreshold", "20"));
        param.setMuteTimeout(setting("muteTimeout", "5000"));
        param.setMuteWaitTime(setting("muteWaitTime", "1000"));
        // The rotation uses the same setting and default as Param's rotate, so both sides agree.
        param.setCamera(cameraWidth, cameraHeight, Integer.parseInt(setting("rotate", "270")));
        param.setRecordWillVideo(settings.getBooleanValue("video"));
        param.setCheckWillVideo(settings.getBooleanValue("video"));

        // the device's media player knows the WAV's length, unless it cannot decode it
        final int durationMs = content.questionAudio == null ? 0
                : (java.util.Base64.getDecoder().decode(content.questionAudio).length - 44) / 32;
        final boolean undecodable = settings.getBooleanValue("undecodable");
        // A null MediaInfo makes the player treat the source as undecodable; otherwise it reports
        // the computed duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> undecodable ? null
                : new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowAudioRecord.setSourceProvider(record -> microphone);
        // The encoder is registered only when video is on, so without it no AVC encoder is listed.
        if (settings.getBooleanValue("video")) {
            registerDeviceEncoder(cameraWidth, cameraHeight);
        }

        page = new HostPage();
        page.host = this;
        // commitNow creates the page's view, and with it the CONTAINER_ID layout, before startWill
        // adds its child fragment there.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Bundle bundle = new Bundle();
        bundle.putParcelable("willParam", param);
        will.startWill(page.getChildFragmentManager(), CONTAINER_ID, bundle,
                file -> {
                    video = file;
                    event("video: " + file + " " + file.length() + " bytes");
                },
                new WbWillFinishCallback() {
                    @Override
                    public void onFinish(String audio) {
                        answerAudio = audio;
                        // The length counts the characters of the audio string as delivered, not
                        // bytes of sound.
                        event("finish: answer audio " + audio.length() + " chars");
                    }

                    @Override
                    public void onNativeException(WbFaceInnerError error) {
                        pageError = error;
                        event("native exception: " + error);
                    }
                });
    }

    /**
     * Last printed values, kept across runPage calls, so only changes are printed.
     */
    private String lastCountdown = "";
    private String lastPlaying = "";
    private int lastHighlight;

    /**
     * Lets the device run for up to maxMillis, until the page ends, printing what it shows: the
     * user answers once the page asks, camera frames arrive while video is recorded.
     */
    public void runPage(long maxMillis) {
        boolean answered = false;
        boolean videoOn = settings.getBooleanValue("video");
        // Each pass advances device time by 20 ms. The loop ends at maxMillis, on a page error, or
        // once answer audio has arrived, plus the video file when video is on. For example, with
        // video on, an answer at 4 s and the file at 4.5 s, it stops after about 4.5 s.
        for (long t = 0; t < maxMillis && pageError == null && (answerAudio == null || videoOn && video == null); t += 20) {
            step(20);
            View root = page.getView();
            TextView express = root.findViewById(R.id.wbcf_will_express_tv);
            // Until the will page's layout is in place there is nothing to watch, but time still
            // moves on.
            if (express == null) {
                continue;
            }
            TextView countdown = root.findViewById(R.id.wbcf_will_count_down_tv);
            if (root.findViewById(R.id.wbcf_will_count_down_rl).getVisibility() == View.VISIBLE
                    && !countdown.getText().toString().equals(lastCountdown)) {
                lastCountdown = countdown.getText().toString();
                event("countdown " + lastCountdown);
            }
            if (express.getText() instanceof Spanned) {
                Spanned text = (Spanned) express.getText();
                StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
                // The end of the first StyleSpan marks how far the text is highlighted, 0 when
                // there is no span; it prints as end/length, e.g. "highlight 6/12".
                int highlight = spans.length == 0 ? 0 : text.getSpanEnd(spans[0]);
                if (highlight != lastHighlight) {
                    lastHighlight = highlight;
                    event("highlight " + highlight + "/" + text.length());
                }
            }
            String playing = ((TextView) root.findViewById(R.id.wbcf_will_playing_text)).getText().toString();
            if (!playing.equals(lastPlaying)) {
                lastPlaying = playing;
                event("playing: " + playing);
                // the user answers when asked
                if (playing.equals("语音识别中") && !"silence".equals(settings.getString("mic"))) {
                    microphone.speak(Long.parseLong(setting("speechMillis", "1500")));
                }
            }
            // With t stepping by 20, a frame goes every third pass, numbered t / 60: t = 120 sends
            // frame 2.
            if (videoOn && t % 60 == 0) {
                will.onPreviewFrame(cameraFrame(cameraWidth, cameraHeight, (int) (t / 60)));
            }
        }
    }

    /** The device's AVC encoder: takes semi-planar YUV420 and hands each frame on as it is. */
    public static void registerDeviceEncoder(int width, int height) {
        // The format gets height as its width and width as its height, the size of frames after
        // FrameConverter's 90 or 270 degree rotation, which makes them height wide.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, height, width);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // Y plus quarter-size U and V planes: 640 x 480 gives 460,800 bytes, used as both input
        // and output buffer size.
        int frameSize = width * height * 3 / 2;
        ShadowMediaCodec.addEncoder("device.avc.encoder",
                new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
    }

    /** An NV21 camera frame: a diagonal gradient that moves with the frame number. */
    public static byte[] cameraFrame(int width, int height, int number) {
        // NV21 layout: width*height luma bytes, then width*height/2 interleaved chroma bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The byte cast wraps the sum mod 256: x = 10, y = 5, frame 2 gives 23, and x + y
                // = 300 gives 44.
                frame[y * width + x] = (byte) (x + y + number * 4);
            }
        }
        // Chroma 128 is neutral, so the frame is a grey gradient.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    public void stopPage() {
        // Executing the pending transactions makes the removal happen before stopPage returns.
        will.stopWill(page.getChildFragmentManager());
        page.getChildFragmentManager().executePendingTransactions();
    }

    /** The host's face page, which holds the will page and shows its tips. */
    public static class HostPage extends Fragment implements FaceView {
        WillHost host;
        private String errorTip = "";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout layout = new FrameLayout(inflater.getContext());
            layout.setId(CONTAINER_ID);
            return layout;
        }

        @Override
        public void onUpdateLongTipVisibility(int visibility) {
        }

        @Override
        public void onUpdateErrorTip(String tip) {
            // Repeated error tips are printed once, while every onUpdateTip call is printed.
            if (!tip.equals(errorTip)) {
                errorTip = tip;
                host.event("error tip: " + tip);
            }
        }

        @Override
        public void onUpdateTip(String tip) {
            host.event("tip: " + tip);
        }
    }

    /** The device's microphone: silence, or a spoken answer (a 300 Hz tone) when asked, in real time. */
    public static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Volatile because speak() is called from runPage's thread while reads may come from the
         * recorder's thread.
         */
        private volatile long speakUntil;
        /**
         * Advances only while speaking, so the tone continues its phase across reads.
         */
        private long samples;

        public void speak(long millis) {
            speakUntil = System.currentTimeMillis() + millis;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            try {
                // 16 kHz 16-bit mono: 32 bytes a millisecond
                Thread.sleep(size / 32);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            boolean speaking = System.currentTimeMillis() < speakUntil;
            // Each sample is written little-endian, low byte first; an odd last byte stays
            // untouched, and the full size is still reported as read.
            for (int i = 0; i + 1 < size; i += 2) {
                short value = speaking ? (short) (8000 * Math.sin(2 * Math.PI * 300 * samples++ / 16000.0)) : 0;
                data[offset + i] = (byte) value;
                data[offset + i + 1] = (byte) (value >> 8);
            }
            return size;
        }
    }

    public Answer<LoginResult> login() {
        Answer<LoginResult> answer = new Answer<>("login");
        // The current wall-clock time goes as the order time, with nonce and sign from the
        // settings.
        will.login(setting("nonce", "nonce-1"), setting("sign", "sign-1"), System.currentTimeMillis(), answer);
        return answer.await();
    }

    public Answer<WbFaceWillContent> getFaceResource(boolean isRetry) {
        Answer<WbFaceWillContent> answer = new Answer<>("getFaceResource");
        // Uses the user id that start() put into Param.
        will.getFaceResource(isRetry, Param.getUserId(), answer);
        return answer.await();
    }

    /** The will values go where the host puts them: the timeout in ms first, the answer audio last. */
    public Answer<FaceWillResult> getFaceResult(byte[] video, String answerAudio) {
        Answer<FaceWillResult> answer = new Answer<>("getFaceResult");
        // In HostMode's parameter order, the timeout fills orderNo, "1" fills sign, "0" fills
        // nonce and the audio fills gradeCompareType; bestImg and livenessId stay null.
        will.getFaceResult(setting("timeout", "30000"), null, video, null, "1", "0", new FlashReq(),
                answerAudio, answer);
        return answer.await();
    }

    public void printPermissions() {
        PermissionInfo info = will.getPermissionList();
        for (Map.Entry<String, PermissionInfo.PermissionTip> entry : info.getPermissions().entrySet()) {
            event("permission " + entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * All host output goes through here, so events holds every printed line in order.
     */
    void event(String text) {
        events.add(text);
        out.println(text);
    }

    /**
     * Both clock origins are taken when the host is built; step() measures elapsed time from
     * these.
     */
    private final long realStart = System.nanoTime() / 1000000;
    private final long looperStart = SystemClock.uptimeMillis();

    /**
     * Lets the device run: the main looper's clock moves on by millis (more if real time got
     * ahead), then real time (Timers, the microphone, System.currentTimeMillis) catches up. On a
     * device both are one clock; here the looper's runs 5% fast, so that of a looper timer and a
     * real-time check that share a deadline, the one the code starts first still comes first.
     */
    private void step(long millis) {
        long real = System.nanoTime() / 1000000;
        // ahead is how far real time, scaled up 5%, has passed looper time. After 1000 ms of each
        // it is 50, so a 20 ms step idles 70 ms.
        long ahead = (long) ((real - realStart) * 1.05) - (SystemClock.uptimeMillis() - looperStart);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(millis, ahead + millis)));
        // If the looper then stands at 1070 ms, 1070 / 1.05 = 1019 gives 19 ms of sleep when no
        // real time has passed meanwhile.
        long behind = (long) ((SystemClock.uptimeMillis() - looperStart) / 1.05)
                - (System.nanoTime() / 1000000 - realStart);
        if (behind > 0) {
            try {
                Thread.sleep(behind);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A ProcessCallback that prints and keeps what it gets. */
    public class Answer<T> implements ProcessCallback<T> {
        private final String name;
        /**
         * Set after data or error, and volatile, so await sees the stored value once it sees done.
         */
        private volatile boolean done;
        public T data;
        public WbFaceInnerError error;

        Answer(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(T data) {
            this.data = data;
            event(name + ": " + data);
            done = true;
        }

        @Override
        public void onFailed(WbFaceInnerError error) {
            this.error = error;
            event(name + " error: " + error);
            done = true;
        }

        @Override
        public void onUiNetworkRetryTip() {
        }

        Answer<T> await() {
            // At most 500 steps of 20 ms, 10 s of device time. It returns either way, so data and
            // error are both null on a timeout.
            for (int i = 0; i < 500 && !done; i++) {
                step(20);
            }
            return this;
        }
    }

    /** The host's own plain mode, which the will mode wraps. */
    public class HostMode implements WbFaceModeInterface {
        public WbFaceInnerError resourceError;

        @Override
        public void login(String nonce, String signValue, long orderNoTime, ProcessCallback<LoginResult> callback) {
        }

        @Override
        public void getFaceResource(boolean isRetry, String userId, ProcessCallback<WbFaceWillContent> callback) {
            event("host getFaceResource retry=" + isRetry);
            if (resourceError != null) {
                callback.onFailed(resourceError);
            } else {
                // With no resourceError set, the host's own resource succeeds with null content.
                callback.onSuccess(null);
            }
        }

        @Override
        public void getFaceResult(String orderNo, byte[] bestImg, byte[] video, String livenessId, String sign,
                                  String nonce, FlashReq flashReq, String gradeCompareType,
                                  ProcessCallback<FaceWillResult> callback) {
        }

        @Override
        public PermissionInfo getPermissionList() {
            return new PermissionInfo();
        }

        @Override
        public void onFaceStatusChanged(int status) {
        }

        @Override
        public int getProtocolImgSrc() {
            return 0;
        }

        @Override
        public void onEnterFaceLivePage(WbUiTips uiTips) {
        }

        @Override
        public void onStartFaceVerify(Context context) {
        }

        @Override
        public void onQuitFaceLivePage() {
        }

        @Override
        public void onPreviewFrame(byte[] frame) {
        }

        @Override
        public void startWill(FragmentManager fragmentManager, int fragmentId, Bundle bundle,
                              WbWillVideoEncodeFinishCallback videoCallback, WbWillFinishCallback finishCallback) {
        }

        @Override
        public void stopWill(FragmentManager fragmentManager) {
        }
    }
}
