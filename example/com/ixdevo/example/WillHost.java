package com.ixdevo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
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

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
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
    private static final int CONTAINER_ID = 0x7f0f0001;

    public final JSONObject settings;
    public final WillServer server = new WillServer();
    public final HostMode mode = new HostMode();
    public final WbFaceWillImpl will;
    public final List<String> events = new ArrayList<>();
    private final Activity activity;
    private final PrintStream out;

    public WillHost(Activity activity, PrintStream out, JSONObject settings) {
        this.activity = activity;
        this.out = out;
        this.settings = settings;
        this.will = new WbFaceWillImpl(mode);
    }

    private String setting(String name, String fallback) {
        String value = settings.getString(name);
        return value != null ? value : fallback;
    }

    /** Serves the order, points the SDK at the server and fills Param as the SDK does at init. */
    public void start() throws Exception {
        String question = setting("question", "您是否本人自愿办理此业务？");
        server.putOrder(setting("orderNo", "order-1"), question, setting("answer", "是"),
                settings.getBooleanValue("noAudio") ? null : WillServer.questionWav(question));
        System.setProperty(WeOkHttpProvider.BASE_URL_PROPERTY, server.start());
        Param.setAppId(setting("appId", "IDA0001"));
        Param.setOrderNo(setting("orderNo", "order-1"));
        Param.setUserId(setting("userId", "user-1"));
        Param.setVersion("1.0.0");
        Param.setRolateInfo(setting("rotate", "270"));
        Param.setCsrfToken(null);
        will.onStartFaceVerify(activity);
        will.onEnterFaceLivePage(new WbUiTips());
    }

    public Answer<LoginResult> login() {
        Answer<LoginResult> answer = new Answer<>("login");
        will.login(setting("nonce", "nonce-1"), setting("sign", "sign-1"), System.currentTimeMillis(), answer);
        return answer.await();
    }

    public Answer<WbFaceWillContent> getFaceResource(boolean isRetry) {
        Answer<WbFaceWillContent> answer = new Answer<>("getFaceResource");
        will.getFaceResource(isRetry, Param.getUserId(), answer);
        return answer.await();
    }

    /** The will values go where the host puts them: the timeout in ms first, the answer audio last. */
    public Answer<FaceWillResult> getFaceResult(byte[] video, String answerAudio) {
        Answer<FaceWillResult> answer = new Answer<>("getFaceResult");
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

    void event(String text) {
        events.add(text);
        out.println(text);
    }

    /** Lets the device run: the main looper's clock and real time advance together. */
    public static void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A ProcessCallback that prints and keeps what it gets. */
    public class Answer<T> implements ProcessCallback<T> {
        private final String name;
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
                callback.onSuccess(null);
            }
        }

        @Override
        public void getFaceResult(String orderNo, byte[] bestImg, byte[] video, String livenessId, String sign,
                                  String nonce, FlashReq flashReq, String grandCompareType,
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
