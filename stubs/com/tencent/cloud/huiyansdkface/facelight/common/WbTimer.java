// Stand-in for the face-verification SDK's timer (not served by any registry): a daemon
// java.util.Timer.
package com.tencent.cloud.huiyansdkface.facelight.common;

import java.util.Timer;

public class WbTimer extends Timer {
    public WbTimer() {
        super("WbTimer", true);
    }
}
