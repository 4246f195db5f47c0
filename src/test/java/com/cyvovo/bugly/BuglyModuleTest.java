/*
 * Robolectric tests that drive BuglyModule through UniHost, passing fastjson argument arrays. They
 * check the JSON answer of each method, the Beta fields the module sets, and the upgrade dialog it
 * shows. Each test starts with a fresh activity and host.
 */
package com.cyvovo.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdevo.example.UniHost;
import com.tencent.bugly.beta.Beta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuglyModuleTest {
    private Activity activity;
    private UniHost host;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new UniHost(activity, System.out);
    }

    /**
     * Uses the method's return value when there is one. Otherwise it uses the first answer the
     * host recorded, or null when nothing was answered. This way methods that return and methods
     * that answer through the host are read the same way. Earlier answers are cleared first, so
     * only this call's answer is seen.
     */
    private JSONObject call(String method, String args) throws Exception {
        host.answers.clear();
        Object returned = host.call("BuglyModule", method, JSONArray.parseArray(args));
        return returned != null ? (JSONObject) returned
                : host.answers.isEmpty() ? null : (JSONObject) host.answers.get(0);
    }

    @Test
    public void initWithAppIdAnswersSuccess() throws Exception {
        JSONObject answer = call("init", "[{\"appId\":\"900029763\"}]");
        assertEquals(0, answer.getIntValue("code"));
        assertEquals("success", answer.getString("msg"));
    }

    @Test
    public void initWithoutAppIdAnswersMinusOne() throws Exception {
        // An empty appId and a missing appId key must both give code -1.
        JSONObject answer = call("init", "[{\"appId\":\"\"}]");
        assertEquals(-1, answer.getIntValue("code"));
        assertEquals("请填写正确的appId", answer.getString("msg"));
        assertEquals(-1, call("init", "[{}]").getIntValue("code"));
    }

    @Test
    public void checkUpKeepsTheCallbackAliveWithCodeZero() throws Exception {
        // init runs first so that checkUp runs on an initialised module.
        call("init", "[{\"appId\":\"900029763\"}]");
        JSONObject answer = call("checkUp", "[]");
        assertEquals(0, answer.getIntValue("code"));
        assertEquals("success", answer.getString("msg"));
    }

    @Test
    public void getInfoWithNoUpgradeKnownIsEmpty() throws Exception {
        // Precondition: with no upgrade known, getInfo answers an empty JSON object.
        assertNull(Beta.getUpgradeInfo());
        assertTrue(call("getInfo", "[]").isEmpty());
    }

    @Test
    public void settingPointsBuglyAtTheTaggedLayout() throws Exception {
        call("setting", "[]");
        assertEquals(R.layout.upgrade_dialog, Beta.upgradeDialogLayoutId);
        // Inflating the layout the module set shows that the resource exists. Each tag must then
        // match a view inside it; views are looked up by tag, not by id.
        View layout = LayoutInflater.from(activity).inflate(Beta.upgradeDialogLayoutId, null);
        for (String tag : new String[]{"beta_title", "beta_upgrade_info", "beta_upgrade_feature",
                "beta_cancel_button", "beta_confirm_button"}) {
            assertNotNull(tag, layout.findViewWithTag(tag));
        }
    }

    @Test
    public void showOpensTheUpgradeDialogAndCancelDismissesIt() throws Exception {
        call("show", "[]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpDialog);
        assertTrue(dialog.isShowing());
        // Clicking the view tagged beta_cancel_button on the shown dialog must close it.
        dialog.getWindow().getDecorView().findViewWithTag("beta_cancel_button").performClick();
        assertFalse(dialog.isShowing());
    }
}
