// Stand-in for the face-verification SDK (not served by any registry): what the SDK hands the will page.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class WillParam implements Parcelable {
    private String question;
    private String answer;
    private String audio;
    private String playVolThreshold;
    private String muteThreshold;
    private String muteTimeout;
    private String muteWaitTime;
    private int camWidth;
    private int camHeight;
    private int camRotate;
    private boolean recordWillVideo;
    private boolean checkWillVideo;

    public WillParam() {
    }

    protected WillParam(Parcel in) {
        question = in.readString();
        answer = in.readString();
        audio = in.readString();
        playVolThreshold = in.readString();
        muteThreshold = in.readString();
        muteTimeout = in.readString();
        muteWaitTime = in.readString();
        camWidth = in.readInt();
        camHeight = in.readInt();
        camRotate = in.readInt();
        recordWillVideo = in.readInt() != 0;
        checkWillVideo = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(answer);
        dest.writeString(audio);
        dest.writeString(playVolThreshold);
        dest.writeString(muteThreshold);
        dest.writeString(muteTimeout);
        dest.writeString(muteWaitTime);
        dest.writeInt(camWidth);
        dest.writeInt(camHeight);
        dest.writeInt(camRotate);
        dest.writeInt(recordWillVideo ? 1 : 0);
        dest.writeInt(checkWillVideo ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WillParam> CREATOR = new Creator<WillParam>() {
        @Override
        public WillParam createFromParcel(Parcel in) {
            return new WillParam(in);
        }

        @Override
        public WillParam[] newArray(int size) {
            return new WillParam[size];
        }
    };

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getPlayVolThreshold() {
        return playVolThreshold;
    }

    public void setPlayVolThreshold(String playVolThreshold) {
        this.playVolThreshold = playVolThreshold;
    }

    public String getMuteThreshold() {
        return muteThreshold;
    }

    public void setMuteThreshold(String muteThreshold) {
        this.muteThreshold = muteThreshold;
    }

    public String getMuteTimeout() {
        return muteTimeout;
    }

    public void setMuteTimeout(String muteTimeout) {
        this.muteTimeout = muteTimeout;
    }

    public String getMuteWaitTime() {
        return muteWaitTime;
    }

    public void setMuteWaitTime(String muteWaitTime) {
        this.muteWaitTime = muteWaitTime;
    }

    public int getCamWidth() {
        return camWidth;
    }

    public int getCamHeight() {
        return camHeight;
    }

    public int getCamRotate() {
        return camRotate;
    }

    public void setCamera(int width, int height, int rotate) {
        camWidth = width;
        camHeight = height;
        camRotate = rotate;
    }

    public boolean isRecordWillVideo() {
        return recordWillVideo;
    }

    public void setRecordWillVideo(boolean recordWillVideo) {
        this.recordWillVideo = recordWillVideo;
    }

    public boolean isCheckWillVideo() {
        return checkWillVideo;
    }

    public void setCheckWillVideo(boolean checkWillVideo) {
        this.checkWillVideo = checkWillVideo;
    }
}
