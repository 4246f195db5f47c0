// Stand-in for the face-verification SDK (not served by any registry): the shared face page texts.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public class WbUiTips {
    public String kyc_camera_open_ios = "请允许使用相机";
    public String kyc_camera_setup_ios = "亲，需要您设置使用相机权限才能使用本服务";
    public String kyc_camera_setup_android = "您可尝试在手机应用权限管理中打开相机权限";
    public String kyc_internet_check = "网络异常，请检查网络设置";
    public String kyc_get_error = "获取数据失败，请稍后重试";
}
