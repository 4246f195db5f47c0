// Stand-in for the face-verification SDK (not served by any registry): one will question, its expected answer and its audio (Base64).
package com.tencent.cloud.huiyansdkface.facelight.net.model;

import java.io.Serializable;

public class WbFaceWillContent implements Serializable {
    public String question;
    public String answer;
    public String questionAudio;

    @Override
    public String toString() {
        return "WbFaceWillContent{question='" + question + "', answer='" + answer + "', questionAudio="
                + (questionAudio == null ? "null" : questionAudio.length() + " chars") + "}";
    }
}
