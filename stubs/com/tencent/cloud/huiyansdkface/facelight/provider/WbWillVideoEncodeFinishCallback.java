// Stand-in for the face-verification SDK (not served by any registry): the finished will video.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import java.io.File;

public interface WbWillVideoEncodeFinishCallback {
    void onVideoEncodeFinish(File video);
}
