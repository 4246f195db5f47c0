// Stand-in for the face-verification SDK (not served by any registry): the session values the SDK sets at init and after login.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

public final class Param {
    private static String appId;
    private static String orderNo;
    private static String userId;
    private static String version;
    private static String rolateInfo = "270";
    private static String csrfToken;
    private static String gradeCompareType;

    private Param() {
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String value) {
        orderNo = value;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String value) {
        version = value;
    }

    /** The camera rotation in degrees, as a string. */
    public static String getRolateInfo() {
        return rolateInfo;
    }

    public static void setRolateInfo(String value) {
        rolateInfo = value;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String value) {
        csrfToken = value;
    }

    public static String getGradeCompareType() {
        return gradeCompareType;
    }

    public static void setGradeCompareType(String value) {
        gradeCompareType = value;
    }
}
