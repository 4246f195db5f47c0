/*
 * Drives one will verification on a Robolectric activity: server and Param setup, permissions,
 * login, resource, then either the live page or an answer audio given in the settings, then the
 * result. It stops early when login or the resource call brings no data, for example after a
 * failure or a 10 s wait with no answer.
 */
package com.ixdevo.example;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;

import org.junit.Test;
import java.nio.file.Files;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The will example: runs the will mode against the will server stand-in with the settings given
 * in -Dwill (a JSON object). See README.
 */
@RunWith(RobolectricTestRunner.class)
public class WillExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WillHost host = new WillHost(activity, System.out, JSON.parseObject(System.getProperty("will", "{}")));
        host.start();
        host.printPermissions();
        if (host.login().data == null) {
            return;
        }
        WbFaceWillContent content = host.getFaceResource(false).data;
        if (content == null) {
            return;
        }
        // A non-null answerAudio setting skips the page entirely and goes straight to the result
        // with that audio and no video.
        String answerAudio = host.settings.getString("answerAudio");
        if (answerAudio == null) {
            host.startPage(content);
            host.runPage(30000);
            host.stopPage();
            answerAudio = host.answerAudio;
        }
        // The video goes as the recorded file's raw bytes, or null when none came. If the page
        // gave no answer audio, no result is asked for.
        if (answerAudio != null) {
            host.getFaceResult(host.video == null ? null : Files.readAllBytes(host.video.toPath()), answerAudio);
        }
        host.server.stop();
    }
}
