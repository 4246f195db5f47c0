// Stand-in for the face-verification SDK (not served by any registry): the light-liveness values sent with a compare request.
package com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight;

import java.io.Serializable;

public class FlashReq implements Serializable {
}
