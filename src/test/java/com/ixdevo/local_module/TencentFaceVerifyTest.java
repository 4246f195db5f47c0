/*
 * Robolectric tests for the TencentFaceVerify module, called through UniHost. init starts a screen
 * recording saved under faceVideo in external storage. startVerify and invokeCallback answer with
 * a status and a message, and the tests check that they drop the static recorder afterwards.
 */
package com.ixdevo.local_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdevo.example.UniHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TencentFaceVerifyTest {
    private UniHost host;

    @Before
    public void setUp() {
        // The helper is static, so without this reset it would carry over from an earlier test.
        TencentFaceVerify.screenRecordHelper = null;
        host = new UniHost(Robolectric.buildActivity(Activity.class).setup().get(), System.out);
    }

    private JSONObject call(String method, String args) throws Exception {
        host.answers.clear();
        host.call("TencentFaceVerify", method, JSONArray.parseArray(args));
        // Reads only the first answer, so the method must answer at least once or get(0) throws.
        return (JSONObject) host.answers.get(0);
    }

    @Test
    public void initStartsRecordingAfterConsent() throws Exception {
        JSONObject answer = call("init", "[{\"saveName\":\"order42\"}]");
        assertTrue(answer.getBooleanValue("status"));
        assertEquals("初始化录屏成功", answer.getString("message"));
        // saveName becomes the file name, faceVideo/order42.mp4, under the external storage
        // directory. The file must already exist right after init.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "faceVideo/order42.mp4").isFile());
    }

    @Test
    public void startVerifyIsRefusedByTheLicenceCheckAndClearsTheRecorder() throws Exception {
        call("init", "[{\"saveName\":\"order42\"}]");
        // These arguments fail the licence check. The expected answer is therefore the fixed
        // parameter-error message, and the recorder must be cleared.
        JSONObject answer = call("startVerify", "[{\"faceId\":\"f1\",\"orderNo\":\"o1\",\"nonce\":\"n1\","
                + "\"userId\":\"u1\",\"sign\":\"s1\",\"appId\":\"a1\",\"keyLicence\":\"k1\"}]");
        assertFalse(answer.getBooleanValue("status"));
        assertEquals("传入参数有误！", answer.getString("message"));
        assertNull(TencentFaceVerify.screenRecordHelper);
    }

    @Test
    public void startVerifyWithoutInitStillAnswers() throws Exception {
        JSONObject answer = call("startVerify", "[{\"faceId\":\"f1\",\"orderNo\":\"o1\",\"nonce\":\"n1\","
                + "\"userId\":\"u1\",\"sign\":\"s1\",\"appId\":\"a1\",\"keyLicence\":\"k1\"}]");
        assertEquals("传入参数有误！", answer.getString("message"));
        // Without init there is no recording, so the answer carries no savePath.
        assertFalse(answer.containsKey("savePath"));
    }

    @Test
    public void resultStopsRecordingAndOnlySuccessGivesThePath() throws Exception {
        call("init", "[{\"saveName\":\"order42\"}]");
        JSONObject success = call("invokeCallback", "[true,\"成功\"]");
        assertTrue(success.getBooleanValue("status"));
        // Only a true result carries savePath, and it ends with the path chosen at init.
        assertTrue(success.getString("savePath").endsWith("faceVideo/order42.mp4"));
        assertNull(TencentFaceVerify.screenRecordHelper);

        // A second init after the first one finished must create a new recorder. A false result
        // then clears it and gives no savePath.
        call("init", "[{\"saveName\":\"order43\"}]");
        assertNotNull(TencentFaceVerify.screenRecordHelper);
        JSONObject failure = call("invokeCallback", "[false,\"code=41101\"]");
        assertFalse(failure.getBooleanValue("status"));
        assertFalse(failure.containsKey("savePath"));
        assertNull(TencentFaceVerify.screenRecordHelper);
    }
}
