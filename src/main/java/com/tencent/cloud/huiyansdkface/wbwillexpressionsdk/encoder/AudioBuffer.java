package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Collects the answer's PCM as the microphone delivers it. The recorder creates the stream on the
 * first write and closes it on cancel.
 */
public class AudioBuffer {
    public ByteArrayOutputStream outputStream;

    /**
     * The encode settings are taken for symmetry with the video side; the audio is kept in the
     * microphone's own format (16-bit mono PCM at VideoEncoder.SAMPLE_RATE).
     */
    public AudioBuffer(EncodeConfig config) {
    }

    /**
     * The recorded answer, Base64 without line breaks; "" when nothing was recorded.
     */
    public String getAudioData() {
        // A missing stream and an empty one both give "".
        if (outputStream == null || outputStream.size() == 0) {
            return "";
        }
        // toByteArray copies the whole stream. For example, 2048 bytes of PCM give 2732 Base64
        // characters, because ceil(2048 / 3) * 4 = 2732.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }
}
