/*
 * Robolectric tests for the will-expression network steps, run through WillHost and its local
 * server: login, fetching the question resource, fetching the compare result, and the permission
 * list. Each test builds a host from a JSON settings object, and tearDown stops its server. The
 * error tests make the server give empty or busy answers, change Param's version, or stop the
 * server. They then check which error domain and code each case maps to.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.ixdevo.example.WillHost;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.PermissionInfo;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbUiTips;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WbFaceWillImplTest {
    private WillHost host;

    /**
     * The settings JSON is passed to WillHost, and start() runs before any request is made.
     */
    private WillHost start(String settings) throws Exception {
        host = new WillHost(Robolectric.buildActivity(Activity.class).setup().get(), System.out,
                JSON.parseObject(settings));
        host.start();
        return host;
    }

    @After
    public void tearDown() {
        // Tests that stop the server start it again before they end, so tearDown finds it running.
        host.server.stop();
    }

    private static void assertError(WbFaceInnerError error, String domain, String code) {
        assertNotNull("expected an error", error);
        assertEquals(domain, error.domain);
        assertEquals(code, error.code);
    }

    @Test
    public void loginSetsTheCsrfTokenAndGradeType() throws Exception {
        WillHost.Answer<LoginResult> answer = start("{}").login();
        assertEquals("0", answer.data.code);
        // A successful login stores a CSRF token and the grade compare type in the static Param.
        assertNotNull(Param.getCsrfToken());
        assertEquals("WILLEXPRESSION", Param.getGradeCompareType());
    }

    @Test
    public void loginErrors() throws Exception {
        // An empty sign gives code 400101 in the login-server domain.
        start("{\"sign\":\"\"}");
        assertError(host.login().error, "WBFaceErrorDomainLoginServer", "400101");
        // After answerNull(1, true), login reports 21200, and so does a changed Param version.
        // Only a server that is down gives the network domain, with code 21100.
        host.server.answerNull(1, true);
        assertError(host.login().error, "WBFaceErrorDomainLoginServer", "21200");

        Param.setVersion("0.9");
        assertError(host.login().error, "WBFaceErrorDomainLoginServer", "21200");

        host.server.stop();
        assertError(host.login().error, "WBFaceErrorDomainLoginNetwork", "21100");
        // Started again so that tearDown can stop it.
        host.server.start();
    }

    @Test
    public void getFaceResourceGivesTheOrdersQuestionWithAudio() throws Exception {
        WbFaceWillContent content = start("{\"question\":\"是否本人\",\"answer\":\"是\"}").getFaceResource(false).data;
        assertEquals("是否本人", content.question);
        assertEquals("是", content.answer);
        // The resource must also carry the question audio.
        assertTrue(content.questionAudio.length() > 0);
    }

    @Test
    public void getFaceResourceErrors() throws Exception {
        start("{\"noAudio\":true}");
        assertError(host.getFaceResource(false).error, "WBFaceWillErrorDomainGetResServer", "31200");
        // An order with an empty question and answer gives 31200. So do no audio, an empty server
        // answer and a changed version.
        host.server.putOrder(Param.getOrderNo(), "", "", null);
        assertError(host.getFaceResource(false).error, "WBFaceWillErrorDomainGetResServer", "31200");
        host.server.answerNull(1, true);
        assertError(host.getFaceResource(false).error, "WBFaceWillErrorDomainGetResServer", "31200");
        Param.setVersion("0.9");
        assertError(host.getFaceResource(false).error, "WBFaceWillErrorDomainGetResServer", "31200");
        host.server.stop();
        assertError(host.getFaceResource(false).error, "WBFaceWillErrorDomainGetResNetwork", "31100");
        host.server.start();
    }

    @Test
    public void retryAsksTheDelegateFirstAndPassesItsFailureOn() throws Exception {
        start("{}");
        // With retry true, the host delegate is asked first, as the recorded event shows, and a
        // successful call still returns data.
        assertNotNull(host.getFaceResource(true).data);
        assertEquals("host getFaceResource retry=true", host.events.get(0));

        WbFaceInnerError failure = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", "31300", "x", "y");
        // When the delegate fails, the very same error object is returned, not a new one.
        host.mode.resourceError = failure;
        assertSame(failure, host.getFaceResource(true).error);
    }

    @Test
    public void getFaceResultPassesForAnAnswer() throws Exception {
        start("{}").login();
        WillHost.Answer<FaceWillResult> answer = host.getFaceResult(null, "AAAA");
        assertEquals("0", answer.data.code);
    }

    @Test
    public void getFaceResultErrors() throws Exception {
        start("{}").login();
        // An empty answer audio gives 400104. Empty server answers, with either flag, and a
        // changed version all give 51100.
        assertError(host.getFaceResult(null, "").error, "WBFaceWillErrorDomainWillResultServer", "400104");
        host.server.answerNull(1, false);
        assertError(host.getFaceResult(null, "AAAA").error, "WBFaceWillErrorDomainWillResultServer", "51100");
        host.server.answerNull(1, true);
        assertError(host.getFaceResult(null, "AAAA").error, "WBFaceWillErrorDomainWillResultServer", "51100");
        Param.setVersion("0.9");
        assertError(host.getFaceResult(null, "AAAA").error, "WBFaceWillErrorDomainWillResultServer", "51100");
    }

    @Test
    public void getFaceResultRetriesANetworkFailureOncePerPageEntry() throws Exception {
        start("{}").login();
        // One busy answer is retried and the call succeeds. A second busy answer after that is not
        // retried, and the call fails with the network code 51200.
        host.server.answerBusy(1);
        assertEquals("0", host.getFaceResult(null, "AAAA").data.code);
        host.server.answerBusy(1);
        assertError(host.getFaceResult(null, "AAAA").error, "WBFaceWillErrorDomainWillResultNetwork", "51200");

        // Entering the live page again restores the single retry, so the next busy answer is
        // retried once more.
        host.will.onEnterFaceLivePage(new WbUiTips());
        host.server.answerBusy(1);
        assertEquals("0", host.getFaceResult(null, "AAAA").data.code);
    }

    @Test
    public void permissionsAreCameraAndRecordAudioWithTips() throws Exception {
        PermissionInfo info = start("{}").will.getPermissionList();
        assertEquals("用户没有授权相机权限", info.getPermissions().get(Manifest.permission.CAMERA).deniedReason);
        assertEquals("请允许使用录音", info.getPermissions().get(Manifest.permission.RECORD_AUDIO).askTitle);
        // Exactly two permissions are listed: camera and record audio.
        assertEquals(2, info.getPermissions().size());
    }
}
