// Stand-in for the face-verification SDK (not served by any registry): a face mode the SDK loads and drives.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;

public interface WbFaceModeInterface {
    void login(String nonce, String signValue, long orderNoTime, ProcessCallback<LoginResult> callback);

    void getFaceResource(boolean isRetry, String userId, ProcessCallback<WbFaceWillContent> callback);

    void getFaceResult(String orderNo, byte[] bestImg, byte[] video, String livenessId, String sign, String nonce,
                       FlashReq flashReq, String gradeCompareType, ProcessCallback<FaceWillResult> callback);

    PermissionInfo getPermissionList();

    void onFaceStatusChanged(int status);

    int getProtocolImgSrc();

    void onEnterFaceLivePage(WbUiTips uiTips);

    void onStartFaceVerify(Context context);

    void onQuitFaceLivePage();

    void onPreviewFrame(byte[] frame);

    void startWill(FragmentManager fragmentManager, int fragmentId, Bundle bundle,
                   WbWillVideoEncodeFinishCallback videoCallback, WbWillFinishCallback finishCallback);

    void stopWill(FragmentManager fragmentManager);
}
