/*
 * Holds the default prompt texts for the will step's audio permission, playback and
 * speech-recognition states.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config;

/**
 * Fields are public and non-final, so a caller can replace any tip on its own instance; each new
 * instance starts with these defaults.
 */
public class WbWillUiTips {
    //    设置录音权限的提示
    public String kyc_will_audio_open = "请允许使用录音";
    /**
     * Plain text with no format placeholders, like every other tip here.
     */
    public String kyc_will_audio_tip = "亲，需要您设置使用录音权限才能使用本服务";
    public String kyc_will_audio_setup = "您可尝试在手机应用权限管理中打开录音权限";

    //    即将播报框内文字
    public String kyc_will_play_text_in_frame = "即将播报框内文字";
    //    请倾听并确认框内文字
    public String kyc_will_listen_and_confirm = "请倾听并确认框内文字";
    //    请用普通话大声回答框内问题
    public String kyc_will_answer_question = "请用普通话大声回答框内问题";

    //    语音播报中
    public String kyc_will_playing = "语音播报中";
    //    语音识别中
    public String kyc_will_detecting = "语音识别中";
    //    识别完成
    public String kyc_will_detect_finished = "识别完成";//语音识别
}
