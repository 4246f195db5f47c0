// Stand-in for the face-verification SDK (not served by any registry): the face page, implemented by the host's fragment that holds the will page.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface FaceView {
    void onUpdateLongTipVisibility(int visibility);

    void onUpdateErrorTip(String tip);

    void onUpdateTip(String tip);
}
