/*
 * Runs a spoken-answer check shown inside a face view. A 3-2-1 countdown comes first, then the
 * base64 question audio plays while the question text is highlighted character by character. The
 * user's answer is then recorded with silence detection, and the flow ends in a finish callback
 * carrying the recorded audio or in a native-exception callback. Timer threads post to Handlers so
 * view changes happen on the handler's thread. CountdownStartTimer calls startPlayAudioAndShowAni,
 * and AudioPlayListener then calls startDetectAnswerAndUpload. The device volume is saved before
 * playback and restored at its end or in onStop.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.common.WbTimer;
import com.tencent.cloud.huiyansdkface.facelight.provider.FaceView;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.R;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.PlayerErrorListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.PlayerCompletionListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.EncoderSetupTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.EncoderFinishTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.VolumeDetector;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.WbAudioPlayer;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.WbVideoAudioRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.WbVolumeControlTools;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.AudioLevelListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.AudioBuffer;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.EncodeConfig;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncoder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config.WbWillUiTips;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.widget.WaveView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.TimerTask;

/**
 * Arguments arrive as a WillParam parcel under "willParam", and the parent fragment has to be a
 * FaceView for tip updates to have a target. Package-private fields are read and written directly
 * by the listener and timer classes in this package.
 */
public final class FaceWillFragment extends Fragment implements AudioLevelListener {
    
    /**
     * The view references are assigned in onCreateView; the static helpers and listeners reach
     * them directly.
     */
    ImageView playingAnim;
    
    TextView playingText;
    
    RelativeLayout audioLayout;
    
    RelativeLayout countDownLayout;
    
    WaveView waveView;
    
    TextView expressText;

    /**
     * question drives both the displayed text and the typing speed; audio holds the base64 payload
     * that is decoded at playback.
     */
    String question;
    private String answer;
    String audio;
    
    FaceView faceView;

    
    /**
     * Number of leading characters of question drawn bold and colored; it grows by one per typing
     * tick.
     */
    private int charIndex = 0;
    public WbWillFinishCallback finishCallback;
    public WbWillVideoEncodeFinishCallback videoFinishCallback;

    
    
    /**
     * recordVideo picks the encoder path at playback and decides whether onVolumeResult submits
     * the encoder finish task.
     */
    boolean recordVideo;
    private boolean checkVideo;
    
    /**
     * Shared with the static helpers below, which set its flags, buffer, detector and encoder.
     */
    public WbVideoAudioRecorder recorder = new WbVideoAudioRecorder();
    
    EncodeConfig cameraParams = new EncodeConfig();

    
    /**
     * These are set in onCreate from WillParam strings and stay 0 when question or audio is empty.
     * audioDuration holds the MediaPlayer duration in milliseconds, written by
     * AudioPlayListener.onPrepared.
     */
    float playVolThreshold;
    int audioDuration;
    double muteThreshold;
    long muteTimeout;
    long muteWaitTime;

    
    /**
     * Its MediaPlayer is replaced on each call to startPlayAudioAndShowAni.
     */
    WbAudioPlayer audioPlayer = new WbAudioPlayer();
    
    Context appContext;

    
    /**
     * typeTimer paces the text highlight, tickTimer posts the 3-2-1 digits and muteTimer runs
     * while the flow waits for voice. Each is nulled when cancelled, so the null checks can tell
     * whether one is live.
     */
    WbTimer typeTimer;
    
    WbTimer tickTimer;
    
    CloudFaceCountDownTimer muteTimer;

    
    WbWillUiTips uiTips = new WbWillUiTips();

    private CloudFaceCountDownTimer countdownTimer;

    /**
     * Stays -1 until startPlayAudioAndShowAni stores the volume it reads before changing anything.
     */
    float originalVolume = -1;

    private TextView countDownText;

    /**
     * Set on the first non-muted report; after that, mute reports no longer show the error tip.
     */
    private boolean voiceDetected;

    private int tickCount = 0;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. tickTask runs on a timer thread and goes through this handler to
     * touch views. Digit 3 also makes the countdown layout visible.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 3) {
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownText.setText("3");
                } else {
                    countDownText.setText(String.valueOf(msg.arg1));
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Scheduled at 500 ms and then every 1000 ms (see onCreateView): tickCount 0, 1 and 2 post 3
     * at 500 ms, 2 at 1500 ms and 1 at 2500 ms.
     */
    private TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            if (tickCount == 0) {
                msg.arg1 = 3;
            } else if (tickCount == 1) {
                msg.arg1 = 2;
            } else if (tickCount == 2) {
                msg.arg1 = 1;
            }
            tickHandler.sendMessage(msg);
            tickCount++;
        }
    };

    /**
     * Scheduled by AudioPlayListener.onStartPlay with no delay and a period of audioDuration
     * divided by the question length. Each run posts message 2, so the span work happens on
     * typeHandler's thread.
     */
    TimerTask typeTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 2;
            typeHandler.sendMessage(msg);
            tickCount++;
        }
    };

    /**
     * With a 4-character question and period p, ticks at 0, p, 2p and 3p highlight 1 to 4
     * characters. The tick at 4p, about the length of the audio, pushes charIndex to 5 and cancels
     * the timer.
     */
    private Handler typeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                charIndex++;
                if (charIndex > question.length()) {
                    WLogger.i("FaceWillFragment", "kalaOk finished!");
                    if (typeTimer != null) {
                        typeTimer.cancel();
                        typeTimer = null;
                    }
                } else {
                    // getResources needs the fragment attached to an activity, so ticks that
                    // arrive while detached are dropped, although charIndex has already advanced.
                    if (!isAdded()) {
                        return;
                    }
                    // A fresh span covers the whole question on each tick: the prefix [0,
                    // charIndex) is bold and colored, and the rest keeps the default style.
                    SpannableString spannableString = new SpannableString(question);
                    int textColor = getResources().getColor(
                            R.color.wbcf_will_express_text_changed);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
                    StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                    spannableString.setSpan(styleSpan, 0, charIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(colorSpan, 0, charIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    expressText.setText(spannableString);
                }

            }
        }
    };

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        Bundle arguments = getArguments();
        // Without arguments the method returns early and every parameter field keeps its default.
        if (arguments == null) {
            WLogger.e("FaceWillFragment", "onCreate getArguments() is null!");
            return;
        }
        WillParam willParam = arguments.getParcelable("willParam");
        question = willParam.getQuestion();
        answer = willParam.getAnswer();
        audio = willParam.getAudio();
        recordVideo = willParam.isRecordWillVideo();
        checkVideo = willParam.isCheckWillVideo();
        WLogger.d("FaceWillFragment", "isRecordWillVideo:" + recordVideo + ",isCheckWillVideo" + checkVideo);

        // Thresholds and camera size are read only when both question and audio are present;
        // otherwise they keep their defaults.
        if (TextUtils.isEmpty(question)) {
            WLogger.e("FaceWillFragment", "willText is null!");
        } else if (TextUtils.isEmpty(audio)) {
            WLogger.e("FaceWillFragment", "willAudio is null!");
        } else {
            // These values arrive as strings, so a null or non-numeric one makes the parse throw
            // out of onCreate.
            playVolThreshold = Float.parseFloat(willParam.getPlayVolThreshold());
            muteThreshold = Double.parseDouble(willParam.getMuteThreshold());
            muteTimeout = Long.parseLong(willParam.getMuteTimeout());
            muteWaitTime = Long.parseLong(willParam.getMuteWaitTime());
            WLogger.d("FaceWillFragment", "playVolThreshold =" + playVolThreshold
                    + ",muteThreshold =" + muteThreshold
                    + ",muteTimeout =" + muteTimeout + ",muteWaitTime =" + muteWaitTime);

            int camWidth = willParam.getCamWidth();
            int camHeight = willParam.getCamHeight();
            int camRotation = willParam.getCamRotate();
            // A zero width or height counts as unset and keeps the EncodeConfig default; rotation
            // is copied even when it is 0.
            if (camWidth != 0) {
                cameraParams.width = camWidth;
            }
            if (camHeight != 0) {
                cameraParams.height = camHeight;
            }
            cameraParams.rotate = camRotation;
        }

        
        Fragment parent = getParentFragment();
        // faceView is set only when the parent is a FaceView; all later tip updates go through it.
        if (parent instanceof FaceView) {
            WLogger.d("FaceWillFragment", "onCreate get faceView");
            faceView = (FaceView) parent;
            faceView.onUpdateLongTipVisibility(View.GONE);
            faceView.onUpdateErrorTip("");
            faceView.onUpdateTip(uiTips.kyc_will_play_text_in_frame);
        }
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wbcf_fragment_face_intention, container,
            false);

        // Starts out showing the plain question; typeHandler later replaces it with a spanned
        // copy.
        expressText = view.findViewById(R.id.wbcf_will_express_tv);
        
        expressText.setText(question);

        countDownLayout = view.findViewById(R.id.wbcf_will_count_down_rl);
        countDownText = view.findViewById(R.id.wbcf_will_count_down_tv);
        audioLayout = view.findViewById(R.id.wbcf_will_audio_rl);
        playingText = view.findViewById(R.id.wbcf_will_playing_text);
        playingAnim = view.findViewById(R.id.wbcf_will_playing_ani);
        waveView = view.findViewById(R.id.wbcf_will_detect_wv);

        WLogger.i("FaceWillFragment", "showCountDownAnimation");
        // The null checks stop a recreated view from scheduling a second tick timer or countdown.
        // The countdown starts here, so it runs from view creation.
        if (tickTimer == null) {
            tickTimer = new WbTimer();
            tickTimer.scheduleAtFixedRate(tickTask, 500, 1000);
        }
        if (countdownTimer == null) {
            countdownTimer = new CountdownStartTimer(this).start();
        }
        return view;
    }

    @Override 
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
    }

    @Override 
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override 
    public void onStop() {
        super.onStop();
        WLogger.d("FaceWillFragment", "onStop");

        // Each timer is cancelled and nulled, so the later null checks treat it as gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (muteTimer != null) {
            muteTimer.cancel();
            muteTimer = null;
        }
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        if (typeTimer != null) {
            typeTimer.cancel();
            typeTimer = null;
        }
        // Puts back the volume saved before playback. If playback never started, nothing was saved
        // and the volume is left as it is.
        if (originalVolume >= 0) {
            WbVolumeControlTools.setVolume(appContext, originalVolume);
        }
        // Stops playback, clears the wave and cancels recording, whatever stage the flow had
        // reached.
        audioPlayer.stopPlay();
        waveView.resetWave();
        recorder.cancelRecord();
    }

    /**
     * The cast binds before the division, so volume is truncated first: 14.7 becomes 14 and gives
     * 0.5, and anything of 28 or more is capped at 1.0. postInvalidate works from any thread.
     */
    @Override
    public void onVolumeLevel(final double volume) {
        WLogger.d("FaceWillFragment", "onVolume:" + volume);
        waveView.level = (int) volume / 28.0F;
        waveView.level = Math.min(waveView.level, 1.0F);
        waveView.updateAmplitude();
        waveView.postInvalidate();
    }

    /**
     * Runs when detection ends. errorCode is only logged; the outcome depends on whether any audio
     * was buffered.
     */
    @Override
    public void onVolumeResult(int errorCode) {
        WLogger.d("FaceWillFragment", "onVadFinished:" + errorCode);

        WLogger.i("WbVideoAudioRecorder", "stop work:" + recordVideo);
        if (recordVideo) {
            recorder.encoding = false;
            recorder.videoExecutor.submit(new EncoderFinishTask(recorder));
        }
        recorder.saveAudio = false;
        recorder.recording = false;
        if (recorder.videoEncoder != null) {
            recorder.videoEncoder.stop();
        }
        final String volumeRecord;
        // A missing buffer and an empty one are treated alike: both report code 41101 through
        // finishCallback.
        if (recorder.audioBuffer != null) {
            volumeRecord = recorder.audioBuffer.getAudioData();
        } else {
            volumeRecord = "";
        }
        if (TextUtils.isEmpty(volumeRecord)) {

            WLogger.e("FaceWillFragment", "record failed!");

            WbFaceInnerError error = new WbFaceInnerError();
            error.domain = "WBFaceWillErrorDomainNativeException";
            error.code = "41101";
            error.desc = "音频录制中出错";
            error.reason = "音频录制中出错";
            finishCallback.onNativeException(error);
        } else {
            WLogger.d("FaceWillFragment", "audio len=" + volumeRecord.length());

            // The view updates and the success callback are posted to the UI thread; the error
            // path above calls finishCallback on the calling thread.
            ThreadOperate.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waveView.resetWave();
                    waveView.setVisibility(View.GONE);
                    playingText.setText(uiTips.kyc_will_detect_finished);
                    if (finishCallback != null) {
                        finishCallback.onFinish(volumeRecord);
                    }
                }
            });
        }
    }

    @Override
    public void onMuteChanged(boolean isMuted) {
        WLogger.d("FaceWillFragment", "onVolumeChanged:" + isMuted);
        // Once voice has been heard, later silences show no tip.
        if (isMuted) {
            if (voiceDetected) {
                return;
            }
            ThreadOperate.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    faceView.onUpdateErrorTip("请大声说话");
                }
            });
        } else {
            ThreadOperate.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    faceView.onUpdateErrorTip("");

                }
            });
            // The first voiced report cancels the mute timer, so the timeout applies only while no
            // speech has been heard. Nothing here restarts it on later silence.
            if (muteTimer != null) {
                muteTimer.cancel();
                muteTimer = null;
                WLogger.d("FaceWillFragment", "detect voice,cancel mute cdt!");
            }
            if (!voiceDetected) {
                voiceDetected = true;
            }
        }
    }

    // Clears tickTimer for CountdownStartTimer.
    static void clearTickTimer(FaceWillFragment fragment) {
        // Only nulls the field; CountdownStartTimer cancels the timer before calling this.
        fragment.tickTimer = null;
    }

    // Plays the question audio with the drop animation and starts the recorder.
    static void startPlayAudioAndShowAni(FaceWillFragment fragment) {
        WLogger.i("FaceWillFragment", "startPlayAudioAndShowAni");
        // The drop animation runs only while the fragment is attached, because getResources needs
        // an activity; the text and image updates below run either way.
        fragment.expressText.setPadding(0, 0, 0, 0);
        fragment.faceView.onUpdateTip(fragment.uiTips.kyc_will_listen_and_confirm);
        if (fragment.isAdded()) {
            WLogger.d("FaceWillFragment", "createDropAni");
            fragment.audioLayout.setVisibility(View.VISIBLE);
            // The audio layout grows from 0 to 60 dp converted to pixels: at density 3.0 that is
            // 180.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
                    (int) (60 * fragment.getResources().getDisplayMetrics().density));
            valueAnimator.addUpdateListener(new DropAnimListener(fragment));
            valueAnimator.start();
        }
        fragment.playingText.setText(fragment.uiTips.kyc_will_playing);
        fragment.playingAnim.setImageResource(R.drawable.wbcf_will_play_ani);
        ((Animatable) fragment.playingAnim.getDrawable()).start();

        WLogger.i("FaceWillFragment", "startPlayAudioInfo");
        // Read before any routing or volume change, so AudioPlayListener.onFinish and onStop can
        // put back the user's own level.
        fragment.originalVolume = WbVolumeControlTools.getCurrentVolume(fragment.appContext);
        WLogger.d("FaceWillFragment", "curVolume =" + fragment.originalVolume);

        Context context = fragment.appContext;
        float threshold = fragment.playVolThreshold;
        WLogger.d("WbVolumeControlTools", "setVolumeAndSpeakerOn:" + threshold);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With a headset connected, audio is sent to the speakerphone in communication mode with
        // the microphone unmuted.
        if (WbVolumeControlTools.isHeadsetConnected(context)) {
            WLogger.d("WbVolumeControlTools", "earPhone is on,turn on speaker.");
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            WLogger.d("WbVolumeControlTools", "speaker is on,no need more setting.");
        }
        float currentVolume = WbVolumeControlTools.getCurrentVolume(context);
        // The test reduces to "current volume is below the threshold". At 0.3 with a threshold of
        // 0.5 the volume is raised to 0.5; at 0.5 or 0.7 it is left alone.
        if (!(currentVolume > threshold) && currentVolume != threshold) {
            WbVolumeControlTools.setVolume(context, threshold);
        } else {
            WLogger.i("WbVolumeControlTools", "current volume is satisfied,no need change.");
        }

        WbAudioPlayer player = fragment.audioPlayer;
        WbAudioPlayer.PlayerListener playListener = new AudioPlayListener(fragment);
        // An earlier MediaPlayer is stopped if it is playing and then released. Exceptions there
        // are only logged, and the field is replaced below in every case.
        if (player.player != null) {
            WLogger.w("WbAudioPlayer", "audioInfoPlayer already exist!");
            boolean playing = player.player.isPlaying();
            try {
                if (playing) {
                    WLogger.w("WbAudioPlayer", "audioInfoPlayer is already playing");
                    player.player.stop();
                }
                player.player.release();
                player.player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WLogger.d("WbAudioPlayer", "init audioInfoPlayer");
        player.player = new MediaPlayer();
        // Error and completion events reach AudioPlayListener through these wrappers; prepare and
        // start failures below call it directly.
        player.player.setOnErrorListener(new PlayerErrorListener(player, playListener));
        player.player.setOnCompletionListener(new PlayerCompletionListener(player, playListener));
        player.player.setLooping(false);

        // The question audio arrives base64 encoded and is played from a temp file.
        String errorType = null;
        String errorReason = null;
        try {
            // Invalid base64 makes decode throw IllegalArgumentException, which is reported as
            // "setDataSource error" through onPrepareError.
            byte[] audioBytes = Base64.decode(fragment.audio, Base64.NO_WRAP);
            // A new temp file is made on each call and deleted only when the VM exits. The output
            // stream is closed before the input stream opens, so the descriptor sees every byte.
            File audioFile = File.createTempFile("question", ".wav");
            audioFile.deleteOnExit();
            try (FileOutputStream outputStream = new FileOutputStream(audioFile)) {
                outputStream.write(audioBytes);
            }
            try (FileInputStream inputStream = new FileInputStream(audioFile)) {
                player.player.setDataSource(inputStream.getFD());
            }
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e("WbAudioPlayer", "audioInfoPlayer source error:" + e.getMessage());
            errorReason = e.toString();
            errorType = "setDataSource error";
        }
        // prepare runs only if the source was set, so exactly one error type is reported: the
        // first failure.
        if (errorType == null) {
            try {
                player.player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                errorReason = e.toString();
                errorType = "prepare error";
            }
        }
        if (errorType != null) {
            playListener.onPrepareError(errorType, errorReason);
        } else {
            // onPrepared stores the duration before start. onStartPlay then reads it to set the
            // typing speed.
            playListener.onPrepared(player.player.getDuration());
            // onStartPlay, which starts the typing timer, runs only if start did not throw.
            boolean started = true;
            try {
                player.player.start();
            } catch (Exception e) {
                e.printStackTrace();
                playListener.onError("start play error", e.toString());
                started = false;
            }
            if (started) {
                playListener.onStartPlay();
            }
        }

        // Recorder setup runs after playback was attempted, whether or not preparing or starting
        // it failed.
        fragment.recorder.encodeConfig = fragment.cameraParams;
        WbVideoAudioRecorder recorder = fragment.recorder;
        Context activity = fragment.getActivity();
        boolean recordVideo = fragment.recordVideo;
        WbWillVideoEncodeFinishCallback encodeCallback = fragment.videoFinishCallback;
        WLogger.d("WbVideoAudioRecorder", "startWork:" + recordVideo);
        // In video mode, encoding starts on the recorder's executor, writing to a new timestamped
        // mp4 in the cache folder. Old files in that folder are deleted first. If the folder
        // cannot be made, outputPath stays unchanged.
        if (recordVideo) {
            // The encoder is made once and reused; the one made in video mode receives the
            // encode-finish callback.
            if (recorder.videoEncoder == null) {
                recorder.videoEncoder = new VideoEncoder(encodeCallback);
            }
            recorder.encoding = true;
            String basePath = activity.getCacheDir().getAbsolutePath() + File.separator + "abKycWillVideo";
            WLogger.d("WbVideoAudioRecorder", "init basePath=" + basePath);
            File baseDir = new File(basePath);
            boolean dirReady = true;
            if (!baseDir.exists()) {
                if (!baseDir.mkdir()) {
                    WLogger.e("WbVideoAudioRecorder", "init mkdir error");
                    dirReady = false;
                }
            } else {
                WLogger.i("WbVideoAudioRecorder", "base path exists,delete old files");
                recorder.deleteDirectory(baseDir);
            }
            // The setup task is submitted whether or not the folder was made.
            if (dirReady) {
                recorder.outputPath = basePath + File.separator + "WILL_VID_" + System.currentTimeMillis() + ".mp4";
                WLogger.i("WbVideoAudioRecorder", "init mVideoPath=" + recorder.outputPath);
            }
            recorder.videoExecutor.submit(new EncoderSetupTask(recorder));
            // Video mode returns here; otherwise the encoder is started on this thread with false
            // and the configured frame rate and bitrate.
            return;
        }
        if (recorder.videoEncoder == null) {
            recorder.videoEncoder = new VideoEncoder();
        }
        recorder.videoEncoder.start(false, recorder.encodeConfig.frameRate, recorder.encodeConfig.bitrate);
    }

    // Switches the UI to answer mode and starts audio recording and voice detection.
    static void startDetectAnswerAndUpload(FaceWillFragment fragment) {
        WLogger.i("FaceWillFragment", "startDetectAnswerAndUpload");
        fragment.faceView.onUpdateTip(fragment.uiTips.kyc_will_answer_question);
        fragment.playingText.setText(fragment.uiTips.kyc_will_detecting);
        ((Animatable) fragment.playingAnim.getDrawable()).stop();
        fragment.playingAnim.setVisibility(View.GONE);
        fragment.waveView.setVisibility(View.VISIBLE);
        fragment.waveView.reset();

        // The mute timer is made only when none is live, with an interval of half the timeout:
        // 8000 ms gives 4000.
        if (fragment.muteTimer == null) {
            long timeout = fragment.muteTimeout;
            fragment.muteTimer = new MuteCountDownTimer(fragment, timeout, timeout / 2L).start();
        }

        WbVideoAudioRecorder recorder = fragment.recorder;
        WLogger.i("WbVideoAudioRecorder", "startAudioRecord");
        recorder.saveAudio = true;
        // The audio buffer is created once and reused, built from the encode config set at
        // playback.
        if (recorder.audioBuffer == null) {
            recorder.audioBuffer = new AudioBuffer(recorder.encodeConfig);
        }

        WLogger.i("WbVideoAudioRecorder", "startAudioDetected");
        recorder.recording = true;
        recorder.volumeListener = fragment;
        // A new detector is built on each call, using the thresholds parsed in onCreate and the
        // recorder's callback. Its state fields are then reset by hand before the encoder listener
        // is attached.
        recorder.volumeDetector = new VolumeDetector(fragment.muteThreshold, fragment.muteTimeout,
                fragment.muteWaitTime, recorder.volumeCallback);
        VolumeDetector detector = recorder.volumeDetector;
        WLogger.d("VolumeDetector", "start");
        detector.startTime = System.currentTimeMillis();
        detector.finished = false;
        detector.muted = true;
        detector.hasSpeech = false;
        detector.firstMute = true;
        // Hooked up last: the microphone already runs, and its thread reads the detector as soon
        // as it has a listener.
        if (recorder.videoEncoder != null) {
            recorder.videoEncoder.listener = recorder.audioCallback;
        }
    }
}
