// Stand-in for the face-verification SDK's HTTP client holder (not served by any registry). The
// will server's base URL comes from the system property below; there is no default host.
package com.tencent.cloud.huiyansdkface.facelight.common;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;

public final class WeOkHttpProvider {
    public static final String BASE_URL_PROPERTY = "wbcf.will.baseUrl";

    private static WeOkHttp weOkHttp;

    private WeOkHttpProvider() {
    }

    public static synchronized WeOkHttp getWeOkHttp() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalStateException("set " + BASE_URL_PROPERTY + " to the will server");
        }
        if (weOkHttp == null || !weOkHttp.baseUrl().equals(baseUrl)) {
            weOkHttp = new WeOkHttp(baseUrl);
        }
        return weOkHttp;
    }
}
