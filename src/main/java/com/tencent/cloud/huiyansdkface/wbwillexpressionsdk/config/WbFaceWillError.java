/*
 * Defines string constants naming error domains for the will flow, one per request stage (resource
 * fetch or will result) and cause (local network, server, or SDK-internal failure); each
 * constant's value equals its own name.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config;

/**
 * Only static constants, so callers compare domain strings directly instead of creating an
 * instance.
 */
public class WbFaceWillError {

    //  失败
    //  接口请求本地网络异常
    public static final String WBFaceWillErrorDomainGetResNetwork = "WBFaceWillErrorDomainGetResNetwork";
    //  接口请求后台异常
    public static final String WBFaceWillErrorDomainGetResServer = "WBFaceWillErrorDomainGetResServer";
    //  SDK内部操作失败
    public static final String WBFaceWillErrorDomainNativeException = "WBFaceWillErrorDomainNativeException";
    //  接口请求本地网络异常
    public static final String WBFaceWillErrorDomainWillResultNetwork = "WBFaceWillErrorDomainWillResultNetwork";
    //  接口请求后台异常
    public static final String WBFaceWillErrorDomainWillResultServer = "WBFaceWillErrorDomainWillResultServer";
}
