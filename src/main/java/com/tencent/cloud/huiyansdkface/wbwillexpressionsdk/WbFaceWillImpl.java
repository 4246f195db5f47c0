/*
 * Runs the will-expression mode of face verification on top of another WbFaceModeInterface, the
 * delegate, which receives the page lifecycle calls. Login, will-resource fetching and will-result
 * comparison each build their own AES key, send it encrypted with a call-specific prefix, then
 * decrypt the response's enMsg with that same plain key, check for code "0" and required fields,
 * and report through a ProcessCallback. A FaceWillFragment is added by startWill and removed by
 * stopWill, or before a new one is added; while one exists, onPreviewFrame feeds it camera frames.
 * The fields context, uiTips and hasRetried are set by the lifecycle calls and read later by the
 * request callbacks.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.LoginRequest;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.PermissionInfo;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeInterface;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbUiTips;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.FrameEncodeTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.WbVideoAudioRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config.WbWillUiTips;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetFaceWillRes;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetWillFaceCompareResult;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillResResult;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.FaceWillFragment;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.IOException;
import java.util.Properties;

public class WbFaceWillImpl implements WbFaceModeInterface {
    /**
     * Receives every lifecycle call this class forwards, plus the extra resource fetch made when
     * getFaceResource is a retry.
     */
    private WbFaceModeInterface delegate;

    /**
     * The fragment currently added by startWill, or null when none is shown; onPreviewFrame drops
     * frames while it is null.
     */
    private FaceWillFragment willFragment;
    /**
     * Supplies the audio-permission texts in getPermissionList.
     */
    private WbWillUiTips willUiTips = new WbWillUiTips();
    /**
     * Starts as a fresh default and is replaced in onEnterFaceLivePage; its texts are read when
     * the permission list is built and when requestWillRes reports errors.
     */
    private WbUiTips uiTips = new WbUiTips();

    /**
     * Set by the first network failure of requestWillResult so that only one automatic retry
     * happens; only onEnterFaceLivePage clears it, so a retry used up stays used until the page is
     * entered again.
     */
    private boolean hasRetried;//grade请求失败重试标志

    /**
     * Stays null until onStartFaceVerify runs; the decrypt-failure tracking events in all three
     * request paths pass this value.
     */
    private Context context;

    /**
     * The delegate is kept as given; every forwarding method calls it without a null check.
     */
    public WbFaceWillImpl(WbFaceModeInterface modeInterface) {
        this.delegate = modeInterface;
    }

    @Override
    public void getFaceResource(boolean isRetry, String userId, final ProcessCallback<WbFaceWillContent> callback) {
        // On a retry the delegate's own resource fetch runs first and its content is discarded;
        // only its success leads on to requestWillRes, and its failure goes straight to the
        // caller.
        if (isRetry) {
            delegate.getFaceResource(isRetry, userId, new ProcessCallback<WbFaceWillContent>() {
                @Override
                public void onFailed(WbFaceInnerError error) {
                    callback.onFailed(error);
                }

                @Override
                public void onSuccess(WbFaceWillContent data) {
                    requestWillRes(callback);
                }

                // The delegate's network-retry tip is not passed on to callback.
                @Override
                public void onUiNetworkRetryTip() {

                }
            });
        } else {
            requestWillRes(callback);
        }
    }

    @Override
    public void getFaceResult(String orderNo, byte[] bestImg, byte[] video, String livenessId, String sign, String nonce,
                              final FlashReq flashReq, String gradeCompareType, final ProcessCallback<FaceWillResult> callback) {
        // Passes every argument through unchanged; hasRetried is not reset here, so the one
        // allowed retry applies across all result requests made in one page visit.
        requestWillResult(orderNo, bestImg, video, livenessId, sign, nonce, flashReq, gradeCompareType, callback);
    }

    @Override
    public PermissionInfo getPermissionList() {
        // Builds exactly two entries, camera and record-audio. The camera texts come from uiTips,
        // so the result depends on whether onEnterFaceLivePage has already replaced the default
        // tips.
        PermissionInfo permissionInfo = new PermissionInfo();

        PermissionInfo.PermissionTip cameraTip = new PermissionInfo.PermissionTip(uiTips.kyc_camera_open_ios,
                uiTips.kyc_camera_setup_ios, uiTips.kyc_camera_setup_android,
                "用户没有授权相机权限");
        permissionInfo.addPermission(Manifest.permission.CAMERA, cameraTip);

        PermissionInfo.PermissionTip audioTip = new PermissionInfo.PermissionTip(willUiTips.kyc_will_audio_open, willUiTips.kyc_will_audio_tip,
                willUiTips.kyc_will_audio_setup,"用户没有授权录音权限");
        permissionInfo.addPermission(Manifest.permission.RECORD_AUDIO, audioTip);

        return permissionInfo;
    }

    /**
     * Status changes are ignored in this mode.
     */
    @Override
    public void onFaceStatusChanged(int status) {

    }

    @Override
    public int getProtocolImgSrc() {
        // Supplies this mode's own protocol image resource.
        return R.mipmap.wbcf_will_protocol;
    }

    @Override
    public void onEnterFaceLivePage(WbUiTips uiTips) {
        // Resets the retry allowance on each page entry, and stores the new tips before forwarding
        // so that later error messages use them.
        hasRetried = false;
        this.uiTips = uiTips;
        delegate.onEnterFaceLivePage(uiTips);
    }

    @Override
    public void onStartFaceVerify(Context context) {
        // Kept only for the tracking events fired when a response cannot be decrypted.
        this.context = context;
        delegate.onStartFaceVerify(context);
    }

    @Override
    public void onQuitFaceLivePage() {
        delegate.onQuitFaceLivePage();
    }

    @Override
    public void login(String nonce, String signValue, long orderNoTime, final ProcessCallback<LoginResult> processCallback) {
        // The user id, app id and version come from Param and are joined with nonce and signValue
        // into the query string as they are.
        String userId = Param.getUserId();
        String appId = Param.getAppId();
        String version = Param.getVersion();
        String url = "/api/idap/v2/willLoginEn?app_id=" + appId + "&version=" + version + "&nonce=" + nonce + "&user_id=" + userId + "&sign=" + signValue;

        // The plain key stays in this method for decrypting the reply; only the copy encrypted
        // with the "willLogin:" prefix is handed on for transport.
        final String key = WbCloudNetSecurityManger.generateAESKey();
        final String encryKey = WbCloudNetSecurityManger.encryptAESKey(key, "willLogin:");
        WLogger.d("WbFaceWillImpl", "start login request");
        LoginRequest.requestExec(WeOkHttpProvider.getWeOkHttp(), url, orderNoTime, key,
                encryKey, new WeReq.Callback<LoginRequest.LoginResponse>() {
                    @Override
                    public void onStart(WeReq<?> req) {

                    }

                    @Override
                    public void onSuccess(WeReq<?> req, LoginRequest.LoginResponse loginResponse) {
                        WLogger.d("WbFaceWillImpl", "will login onSuccess");
                        // A null response and an empty enMsg both fail with code 21200. For an
                        // empty enMsg, the server's code, msg and debugMsg are joined into the
                        // detail.
                        if (loginResponse == null) {
                            WLogger.w("WbFaceWillImpl", "baseResponse is null!");
                            processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                                    "21200", "网络异常", "baseResponse is null!"));
                            return;
                        }

                        if (TextUtils.isEmpty(loginResponse.enMsg)) {
                            WLogger.w("WbFaceWillImpl", "enMsg is null!" + loginResponse.code + "," + loginResponse.msg + "," + loginResponse.debugMsg);
                            processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                                    "21200", "网络异常",
                                    "enMsg is null!" + loginResponse.code + "," + loginResponse.msg + "," + loginResponse.debugMsg));
                            return;
                        }

                        String enMsg = loginResponse.enMsg;
                        WLogger.d("WbFaceWillImpl", "start decry response");
                        LoginResult loginResult = null;
                        try {
                            // Decrypts with the same key generated for this request; a reply meant
                            // for another request's key would fail here.
                            loginResult = WbCloudNetSecurityManger.decry(enMsg, LoginResult.class, key);
                        } catch (Exception e) {
                            e.printStackTrace();
                            WLogger.w("WbFaceWillImpl", "decry willLoginResult failed!" + e.toString());
                            // The encrypted key is attached as the "enKey" property of the
                            // tracking event, and the caller receives code 11002 rather than
                            // 21200.
                            Properties pro = new Properties();
                            pro.setProperty("enKey", encryKey);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "faceservice_data_serialize_decry_fail",
                                    "decry willLoginResult failed!" + e.toString(), pro);
                            processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                                    "11002", "网络异常",
                                    "decry willLoginResult failed!" + e.toString()));
                            return;
                        }

                        if (loginResult != null) {
                            WLogger.d("WbFaceWillImpl", loginResult.toString());
                            if (!TextUtils.isEmpty(loginResult.code)) {
                                // Only the string "0" counts as success. Any other non-empty code
                                // is passed through as the error code, with the server's msg as
                                // the detail.
                                if (loginResult.code.equals("0")) {
                                    if (!TextUtils.isEmpty(loginResult.gradeCompareType)) {
                                        // Param is updated before the remaining fields are
                                        // checked, so it keeps the new gradeCompareType even when
                                        // a later check below fails the login.
                                        Param.setGradeCompareType(loginResult.gradeCompareType);
                                        KycWaSDK.getInstance().updateFiled_y("field_y_0", loginResult.gradeCompareType);
                                    } else {
                                        WLogger.w("WbFaceWillImpl", "gradeCompareType is null!");
                                        processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                                                "21200", "网络异常", "gradeCompareType is null!"));
                                        return;
                                    }
                                    // optimalGradeType is required but not stored anywhere in this
                                    // method.
                                    if (TextUtils.isEmpty(loginResult.optimalGradeType)) {
                                        WLogger.w("WbFaceWillImpl", "optimalGradeType is null!");
                                        processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                                                "21200",
                                                "网络异常", "optimalGradeType is null!"));
                                        return;
                                    }
                                    // Unlike the two fields above, only null is rejected here, so
                                    // an empty token is stored and the login succeeds.
                                    if (loginResult.csrfToken != null) {
                                        Param.setCsrfToken(loginResult.csrfToken);
                                    } else {
                                        WLogger.w("WbFaceWillImpl", "csrfToken is null!");
                                        processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                                                "21200",
                                                "网络异常", "csrfToken is null!"));
                                        return;
                                    }

                                    // Success is reported only after gradeCompareType and
                                    // csrfToken have both been written to Param.
                                    processCallback.onSuccess(loginResult);
                                } else {
                                    WLogger.w("WbFaceWillImpl", "code:" + loginResult.code + "; Msg: " + loginResult.msg);
                                    // 登录失败
                                    processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                                            loginResult.code, "网络异常", loginResult.msg));
                                }
                            } else {
                                // An empty or null code fails with 21200, the same code used for a
                                // missing response.
                                WLogger.w("WbFaceWillImpl", "code is null!");
                                processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                                        "21200",
                                        "网络异常", "code is null!"));
                            }
                        } else {
                            WLogger.w("WbFaceWillImpl", "loginResult is null!");
                            processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer",
                                    "21200", "网络异常", "loginResult is null!"));
                        }
                    }

                    @Override
                    public void onFailed(WeReq<?> req, WeReq.ErrType errType, int errCode, String errMsg, IOException exception) {
                        WLogger.e("WbFaceWillImpl", "willLoginRequest failed! type=" + errType
                                + ",code=" + errCode
                                + ",msg=" + errMsg);
                        // Transport failures use the separate network domain and code 21100; the
                        // detail joins type and code with "," and message with "+", e.g.
                        // "NETWORK,0+timeout".
                        processCallback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginNetwork",
                                "21100", "网络异常", errType + "," + errCode + "+" + errMsg));
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    @Override
    public void onPreviewFrame(byte[] bytes) {
        // Frames that arrive before startWill or after stopWill are dropped.
        if (willFragment == null) {
            return;
        }
        // hand the frame with its timestamp to the recorder's worker
        WbVideoAudioRecorder recorder = willFragment.recorder;
        // The timestamp is taken when the frame arrives, before queueing, so waiting on the
        // executor does not shift it.
        long currentTimeMillis = System.currentTimeMillis();
        // Each frame becomes one FrameEncodeTask on the recorder's video executor, so encoding
        // runs off the preview callback thread.
        recorder.videoExecutor.submit(new FrameEncodeTask(recorder, bytes, currentTimeMillis));
    }

    @Override
    public void startWill(FragmentManager fragmentManager, int fragmentId, Bundle bundle, WbWillVideoEncodeFinishCallback videoCallback, final WbWillFinishCallback finishCallback) {
        // Removing any previous fragment first keeps at most one will fragment, and detaches its
        // callbacks.
        removeWillFragment(fragmentManager);
        willFragment = new FaceWillFragment();
        // Both callbacks are attached before the transaction is committed.
        willFragment.finishCallback = finishCallback;
        willFragment.videoFinishCallback = videoCallback;
        willFragment.setArguments(bundle);
        // commit only schedules the add, but willFragment is already assigned, so onPreviewFrame
        // routes frames to this fragment's recorder from this point on.
        fragmentManager.beginTransaction().add(fragmentId, willFragment, "FaceWill").commit();
    }

    @Override
    public void stopWill(FragmentManager fragmentManager) {
        removeWillFragment(fragmentManager);
    }

    private void removeWillFragment(FragmentManager fragmentManager) {
        if (willFragment != null) {
            // Clearing the callbacks before removal stops the outgoing fragment from reporting
            // finish or video results to the caller.
            willFragment.finishCallback = null;
            willFragment.videoFinishCallback = null;
            fragmentManager.beginTransaction().remove(willFragment).commit();
        }
        // Reset even when no fragment existed, so the field is always null after this call.
        willFragment = null;
    }

    private void requestWillRes(final ProcessCallback<WbFaceWillContent> callback) {
        WLogger.d("WbFaceWillImpl", "getWillResRequest");
        // Each call uses a fresh key with the "GetFaceWillRes:" prefix; the plain key decrypts the
        // reply below.
        final String key = WbCloudNetSecurityManger.generateAESKey();
        final String encryKey = WbCloudNetSecurityManger.encryptAESKey(key, "GetFaceWillRes:");
        GetFaceWillRes.requestExec(WeOkHttpProvider.getWeOkHttp(), key, encryKey, new BaseCallback<GetFaceWillRes.GetFaceWillResResponse>() {
            @Override
            public void onFailed(WeReq<?> weReq, WeReq.ErrType errType, int i, String s, IOException e) {
                WLogger.e("WbFaceWillImpl", "GetWillRes Failed:" + errType + "," + i + "," + s);
                // Network failures use code 31100 with the internet-check text. Every server-side
                // failure below uses code 31200 with the get-error text, except a non-zero server
                // code, which is passed through.
                WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainGetResNetwork",
                        "31100", uiTips.kyc_internet_check, errType + "," + i + "+" + s);
                callback.onFailed(error);
            }

            @Override
            public void onSuccess(WeReq<?> weReq, GetFaceWillRes.GetFaceWillResResponse baseResponse) {
                WLogger.d("WbFaceWillImpl", "GetWillRes onSuccess");
                if (baseResponse == null) {
                    WLogger.w("WbFaceWillImpl", "baseResponse is null!");
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainGetResServer",
                            "31200", uiTips.kyc_get_error, "baseResponse is null!");
                    callback.onFailed(error);
                    return;
                }

                // An empty enMsg fails even if the server sent a code, which is only copied into
                // the detail.
                if (TextUtils.isEmpty(baseResponse.enMsg)) {
                    WLogger.w("WbFaceWillImpl", "enMsg is null!" + baseResponse.code + "," + baseResponse.msg);
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainGetResServer",
                            "31200", uiTips.kyc_get_error, "enMsg is null!" + baseResponse.code + "," + baseResponse.msg);
                    callback.onFailed(error);
                    return;
                }

                String enMsg = baseResponse.enMsg;
                WLogger.d("WbFaceWillImpl", "start decry response");
                FaceWillResResult finalResult = null;
                try {
                    finalResult = WbCloudNetSecurityManger.decry(enMsg, FaceWillResResult.class, key);
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.w("WbFaceWillImpl", "decry LoginResult failed!" + e.toString());
                    // Same tracking as in login: the encrypted key goes into the event so the
                    // failed decrypt can be matched up.
                    Properties pro = new Properties();
                    pro.setProperty("enKey", encryKey);
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "faceservice_data_serialize_decry_fail",
                            "decry FaceWillResResult failed!" + e.toString(), pro);
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainGetResServer",
                            "31200", uiTips.kyc_get_error, "decry FaceWillResResult failed!" + e.toString());
                    callback.onFailed(error);
                    return;
                }

                if (finalResult == null) {
                    WLogger.w("WbFaceWillImpl", "finalResult is null!");
                    callback.onFailed(WbFaceInnerError.create("WBFaceWillErrorDomainGetResServer",
                            "31200", uiTips.kyc_get_error, "finalResult is null!"));
                    return;
                }
                WLogger.d("WbFaceWillImpl", finalResult.toString());
                if (!TextUtils.isEmpty(finalResult.code)) {
                    if (finalResult.code.equals("0")) {
                        // Only the first element of willContentList is used. A null or empty list
                        // fails, and so does a first element whose questionAudio is empty, even if
                        // later elements have one.
                        WbFaceWillContent[] results = finalResult.willContentList;
                        if (results != null && results.length > 0) {
                            WbFaceWillContent willContent = results[0];
                            if (!TextUtils.isEmpty(willContent.questionAudio)) {
                                callback.onSuccess(willContent);
                            } else {
                                WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainGetResServer",
                                        "31200", uiTips.kyc_get_error, "question audio is null!");
                                callback.onFailed(error);
                            }
                        } else {
                            WLogger.e("WbFaceWillImpl", "no WbFaceWillContents!");
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainGetResServer",
                                    "31200", uiTips.kyc_get_error, "WbFaceWillContents is null!");
                            callback.onFailed(error);
                        }
                    } else {
                        // A non-zero server code becomes the error code, with the server's msg as
                        // the detail.
                        WLogger.w("WbFaceWillImpl", "code:" + finalResult.code + "; Msg: " + finalResult.msg);
                        WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainGetResServer",
                                finalResult.code, uiTips.kyc_get_error, finalResult.msg);
                        callback.onFailed(error);
                    }
                } else {
                    WLogger.w("WbFaceWillImpl", "code is null!");
                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainGetResServer",
                            "31200", uiTips.kyc_get_error, "code is null!");
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Sends the best image, video and liveness data to the will face-compare path with a fresh key
     * under the "GetFaceWillAsrResult:" prefix. Only a network failure is retried, once; server
     * and decryption failures are reported at once with code 51100.
     */
    private void requestWillResult(String orderNo, byte[] bestImg, byte[] video, String livenessId, String sign, String nonce, FlashReq flashReq, String gradeCompareType, final ProcessCallback<FaceWillResult> callback) {
        WLogger.d("WbFaceWillImpl", "getWillResult");
        final String key = WbCloudNetSecurityManger.generateAESKey();
        final String encryKey = WbCloudNetSecurityManger.encryptAESKey(key, "GetFaceWillAsrResult:");
        GetWillFaceCompareResult.requestExec(WeOkHttpProvider.getWeOkHttp(), "/api/grade/willFacecompareEn", key, encryKey,
                orderNo, bestImg, video, livenessId, sign, nonce, flashReq, gradeCompareType, new BaseCallback<GetWillFaceCompareResult.GetWillFaceResultResponse>() {

                    @Override
                    public void onFailed(WeReq<?> weReq, WeReq.ErrType errType, int i, String s, IOException e) {
                        WLogger.e("WbFaceWillImpl", "GetFaceWillResult failed:" + errType + "," + i + "," + s);
                        // E.g. first attempt fails: hasRetried becomes true and the request is
                        // resent. If the second also fails, the callback gets a single failure
                        // with code 51200. Any later call in the same page visit gets no retry.
                        if (!hasRetried) {
                            hasRetried = true;
                            // The recursive call generates a new key pair, so the retried request
                            // never reuses the first attempt's key.
                            requestWillResult(orderNo, bestImg, video, livenessId, sign, nonce, flashReq, gradeCompareType, callback);
                        } else {
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainWillResultNetwork",
                                    "51200", "网络异常", "queryFinalResult failed:" + errType + "," + i + "," + s);
                            callback.onFailed(error);
                        }
                    }

                    @Override
                    public void onSuccess(WeReq<?> weReq, GetWillFaceCompareResult.GetWillFaceResultResponse baseResponse) {
                        WLogger.d("WbFaceWillImpl", "GetWillFaceCompareResult success");
                        // Every server-side failure in this callback uses code 51100 with the
                        // parse-error text.
                        if (baseResponse == null) {
                            WLogger.w("WbFaceWillImpl", "GetWillFaceCompareResult response null!");
                            callback.onFailed(WbFaceInnerError.create("WBFaceWillErrorDomainWillResultServer",
                                    "51100", "报文解析异常", "GetWillFaceCompareResult response null!"));
                            return;
                        }

                        if (TextUtils.isEmpty(baseResponse.enMsg)) {
                            WLogger.w("WbFaceWillImpl", "enMsg is null!" + baseResponse.code + "," + baseResponse.msg);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainWillResultServer",
                                    "51100", "报文解析异常", "enMsg is null!" + baseResponse.code + "," + baseResponse.msg);
                            callback.onFailed(error);
                            return;
                        }

                        String enMsg = baseResponse.enMsg;
                        WLogger.d("WbFaceWillImpl", "start decry response");
                        FaceWillResult faceWillResult = null;
                        try {
                            // Decrypts with the key of this attempt; after a retry this is the
                            // retried request's key.
                            faceWillResult = WbCloudNetSecurityManger.decry(enMsg, FaceWillResult.class, key);
                        } catch (Exception e) {
                            e.printStackTrace();
                            WLogger.w("WbFaceWillImpl", "decry finalResult failed!" + e.toString());
                            Properties pro = new Properties();
                            pro.setProperty("enKey", encryKey);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "faceservice_data_serialize_decry_fail",
                                    "decry FaceFinalResult failed!" + e.toString(), pro);
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainWillResultServer",
                                    "51100", "报文解析异常", "decry FaceFinalResult failed!" + e.toString());
                            callback.onFailed(error);
                            return;
                        }

                        // A decryption that yields null is treated the same as a malformed
                        // response.
                        if (faceWillResult == null) {
                            WLogger.w("WbFaceWillImpl", "faceWillResult is null!");
                            callback.onFailed(WbFaceInnerError.create("WBFaceWillErrorDomainWillResultServer",
                                    "51100", "报文解析异常", "faceWillResult is null!"));
                            return;
                        }
                        WLogger.d("WbFaceWillImpl", faceWillResult.toString());
                        if (!TextUtils.isEmpty(faceWillResult.code)) {
                            if (faceWillResult.code.equals("0")) {
                                // Success needs only code "0"; the result's other fields are not
                                // checked here.
                                callback.onSuccess(faceWillResult);
                            } else {
                                WLogger.w("WbFaceWillImpl", "code:" + faceWillResult.code + "; Msg: " + faceWillResult.msg);
                                // A non-zero code is turned into an error by parseFromFinalResult
                                // from the result itself, and its domain is then overwritten with
                                // this path's server domain.
                                WbFaceInnerError error = WbFaceInnerError.parseFromFinalResult(faceWillResult);
                                error.domain = "WBFaceWillErrorDomainWillResultServer";
                                callback.onFailed(error);
                            }
                        } else {
                            WLogger.w("WbFaceWillImpl", "code is null!");
                            // An empty or null code falls back to 51100 like the other parse
                            // failures.
                            WbFaceInnerError error = WbFaceInnerError.create("WBFaceWillErrorDomainWillResultServer",
                                    "51100", "报文解析异常", "code is null!");
                            callback.onFailed(error);
                        }
                    }
                });
    }
}
