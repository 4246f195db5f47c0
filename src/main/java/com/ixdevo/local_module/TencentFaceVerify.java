/*
 * Connects a uni-app JavaScript page to the face-verification SDK while screen-recording the
 * session. init stores the output file name and the callback, then starts one shared recorder; the
 * recorder reports its start back through the callback. startVerify replaces the callback and logs
 * in to the SDK, and it opens the face check only after login succeeds. Every SDK outcome, login
 * failure included, ends in invokeCallback. That method stops or clears the recorder, sets it to
 * null and sends a status/message JSON, with the video path added on success. Call init before
 * startVerify, so that a recording exists to stop.
 */
package com.ixdevo.local_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.PathUtils;
import com.nanchen.screenrecordhelper.ScreenRecordHelper;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class TencentFaceVerify extends UniModule {

    /**
     * Static and shared by every instance and by the static invokeCallback. Each init or
     * startVerify overwrites it, so whichever callback was set last receives the next message.
     */
    private static UniJSCallback callback;

    /**
     * Static so that invokeCallback can stop it. Null means no recording is active, which lets
     * initRecord create a new one.
     */
    public static ScreenRecordHelper screenRecordHelper;
    /**
     * File name without extension. It is used both when the recorder is created and when the
     * returned .mp4 path is built, so it must stay the same between the two.
     */
    public static String saveName = "";

    /**
     * Nothing in this class sets these flags, so each verification passes false for the result
     * pages, video upload, voice and will-video options.
     */
    private boolean isShowSuccess = false;
    private boolean isShowFail = false;
    private boolean isRecordVideo = false;  //是否上传视频
    private boolean isPlayVoice = false;
    private boolean isRecordWillVideo = false;  //是否录制意愿视频
    private boolean isCheckWillVideo = false;  //是否检测意愿视频

    @UniJSMethod(uiThread = true)
    public void init(JSONObject options, UniJSCallback uniJSCallback) {

        saveName = options.getString("saveName");

        this.callback = uniJSCallback;

        // The callback is not answered when init returns, only later when the recorder reports
        // that it has started.
        initRecord();

    }

    @UniJSMethod(uiThread = true)
    public void startVerify(JSONObject options, UniJSCallback uniJSCallback) {

        String faceId = options.getString("faceId");
        String orderNo = options.getString("orderNo");
        String nonce = options.getString("nonce");
        String userId = options.getString("userId");
        String sign = options.getString("sign");
        String appId = options.getString("appId");
        String keyLicence = options.getString("keyLicence");

        this.callback = uniJSCallback;

        openCloudFaceService(faceId, orderNo, nonce, appId, userId, sign, keyLicence);

    }

    private void initRecord() {

        // Keeps one recorder at a time. A second init before any result reuses the running
        // recording and gets no new start message.
        if (screenRecordHelper != null) {
            return;
        }

        // The cast requires the module to run inside an Activity, because the recorder is built
        // from one.
        Activity mContext = (Activity) mWXSDKInstance.getContext();

        screenRecordHelper = new ScreenRecordHelper(mContext, new ScreenRecordHelper.OnVideoRecordListener() {
            @Override
            public void onBeforeRecord() {

            }
            @Override
            public void onStartRecord() {
                JSONObject json = new JSONObject();
                json.put("status", true);
                json.put("message", "初始化录屏成功");
                // Goes to the current static callback, which may already be the startVerify
                // callback if verification began before the recorder started.
                callback.invoke(json);
            }

            @Override
            public void onEndRecord() {

            }

            @Override
            public void onCancelRecord() {

            }
        }, PathUtils.getExternalStoragePath() + "/faceVideo", saveName);

        screenRecordHelper.setRecordAudio(true); //录制音频
        screenRecordHelper.startRecord();

    }

    /**
     * 刷脸
     * @param faceId faceId
     * @param webankAppId appId
     * @param userId 用户id
     */
    public void openCloudFaceService(String faceId, String orderNo, String nonce, String webankAppId, final String userId, String sign, String keyLicence) {

        // 设置要传输的数据
        Bundle data = new Bundle();

        //webankAppId 应用id

        data.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData(
                faceId,
                orderNo,
                webankAppId,
                "1.0.0",  // OPEN_API_VERSION = "1.0.0";
                nonce,
                userId,
                sign,
                FaceVerifyStatus.Mode.GRADE,
                keyLicence
        ));

        //是否显示结果页
        data.putBoolean("showSuccessPage", isShowSuccess);
        data.putBoolean("showFailPage", isShowFail);
        data.putBoolean("videoUpload", isRecordVideo);

        data.putBoolean("playVoice", isPlayVoice);

        data.putString("customerTipsInLive","");
        data.putString("customerTipsInUpload","");
        data.putString("customerLongTip","");

        data.putBoolean("recordWillVideo",isRecordWillVideo);
        data.putBoolean("checkWillVideo",isCheckWillVideo);

        //是否打开logcat log,正式环境关闭
        data.putBoolean("isEnableLog", false);

        // Captured as a final local so that the nested login listener can open the face page with
        // the same context.
        final Context thatActivity = mUniSDKInstance.getContext();
        // Login is asynchronous and results arrive through the listeners, so startVerify returns
        // before any outcome is known.
        WbCloudFaceVerifySdk.getInstance().initWillSdk(mUniSDKInstance.getContext(), data, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                //登录成功后才能调用拉起刷脸页面
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(thatActivity, new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        // Maps outcomes to messages. Success gives "成功"; a failure with an error
                        // gives "code= X;reason=Y"; a null error or a null result is also reported
                        // as a failure.
                        if (result != null) {
                            if (result.isSuccess()) {
                                invokeCallback(true, "成功");
                            } else {
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    invokeCallback(false, "code= " + error.getCode() + ";reason=" + error.getReason());
                                } else {
                                    invokeCallback(false, "sdk返回error为空！");
                                }
                            }
                        } else {
                            invokeCallback(false, "sdk返回结果为空！");
                        }

                        // Runs after the JS callback for every finished verification, so each new
                        // startVerify goes through initWillSdk again.
                        WbCloudFaceVerifySdk.getInstance().release();
                    }
                });
            }
            @Override
            public void onLoginFailed(WbFaceError error) {
                //登录失败
                if (error != null) {
                    // Parameter-domain errors get a fixed message. Any other domain appends the
                    // SDK's description.
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        invokeCallback(false, "传入参数有误！");
                    } else {
                        invokeCallback(false, "登录刷脸sdk失败！" + error.getDesc());
                    }
                } else {
                    invokeCallback(false, "sdk返回error为空");
                }
            }

        });

    }

    /**
     * 结果回调
     *
     * */
    public static void invokeCallback(boolean status, String message) {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("message", message);

        // Only a successful verification with a recorder running stops the recording and returns a
        // path. Otherwise the recorder, if there is one, is just cleared.
        if(status && screenRecordHelper != null) {

            // The returned path is built here rather than read from the recorder. It uses the same
            // base directory and saveName as initRecord, e.g. external storage + "/faceVideo/" +
            // saveName + ".mp4".
            screenRecordHelper.stopRecord(0, 0, null);

            String url = PathUtils.getExternalStoragePath() + "/faceVideo/" + saveName + ".mp4";

            json.put("savePath", url);

        }

        if (screenRecordHelper != null) {
            screenRecordHelper.clearAll();
        }

        // Cleared in every case, so the next init creates a new recorder with the new saveName.
        screenRecordHelper = null;

        // Goes to the callback stored last, normally the one passed to startVerify.
        callback.invoke(json);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Forwards only on API 21 or later, only with non-null data, and only while a recorder
        // exists. Other results are not passed on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (data != null && screenRecordHelper != null) {
                screenRecordHelper.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

}
