// Stand-in for the face-verification SDK's analytics (not served by any registry): only logs.
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.Properties;

public final class KycWaSDK {
    private static final KycWaSDK INSTANCE = new KycWaSDK();

    public static KycWaSDK getInstance() {
        return INSTANCE;
    }

    public void trackCustomKVEvent(Context context, String eventId, String label, Properties properties) {
        WLogger.i("KycWaSDK", eventId + ":" + label + (properties == null ? "" : "," + properties));
    }

    public void updateFiled_y(String field, String value) {
        WLogger.i("KycWaSDK", field + "=" + value);
    }
}
