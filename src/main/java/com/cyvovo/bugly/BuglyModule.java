/*
 * Exposes a crash-reporting and upgrade SDK to uni-app JavaScript as a module. init registers the
 * SDK with an appId and reports a code/msg object through its callback. setting, checkUp and show
 * drive the upgrade flow, and getInfo synchronously returns the latest upgrade details as JSON.
 */
package com.cyvovo.bugly;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class BuglyModule extends UniModule {

    static String TAG = "BuglyModule";


    /**
     * 初始化
     */
    @UniJSMethod(uiThread = true)
    public void init(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "调用init");
        String appId = options.getString("appId");
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("msg", "success");
        // A null or empty appId yields code -1 and leaves the SDK uninitialised.
        if (TextUtils.isEmpty(appId)) {
            result.put("code", -1);
            result.put("msg", "请填写正确的appId");
        } else {
            // When the context is not an Activity, the SDK is not initialised, yet the result
            // still reports code 0 and success.
            if (mWXSDKInstance.getContext() instanceof Activity) {
                try {
                    //初始化 Bugly SDK
                    Bugly.init(mWXSDKInstance.getUIContext(),appId,false);
                } catch (JSONException e) {
                    result.put("code", -2);
                    result.put("msg", e.toString());
                }
            }
        }

        // invoke delivers the result a single time.
        callback.invoke(result);
    }

    /**
     * 设置自定义升级弹窗布局
     */
    @UniJSMethod(uiThread = true)
    public void setting() {
        // The field is static, so this layout applies to every later upgrade dialog in the
        // process, not just this module instance.
        Beta.upgradeDialogLayoutId = R.layout.upgrade_dialog;
        Log.e(TAG, "setting====");
    }

    /**
     * 检查更新版本
     */
    @UniJSMethod(uiThread = true)
    public void checkUp(UniJSCallback callback) {
        JSONObject result = new JSONObject();
        result.put("code", 0);
        try {
            Beta.checkUpgrade();
            result.put("msg", "success");
        } catch (Exception e) {
            result.put("code", -1);
            result.put("msg", e.getMessage());
        }
        // invokeAndKeepAlive keeps the callback usable for further invocations, unlike init's
        // one-shot invoke.
        callback.invokeAndKeepAlive(result);
    }

    /**
     * 获取升级信息
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getInfo() {
        JSONObject result = new JSONObject();
        // Any exception while reading fields is swallowed, so the caller gets whatever keys were
        // put before it, possibly an empty object.
        try {
            UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
            result.put("id", upgradeInfo.id);
            result.put("title", upgradeInfo.title);
            result.put("newFeature", upgradeInfo.newFeature);
            result.put("versionCode", upgradeInfo.versionCode);
            result.put("versionName", upgradeInfo.versionName);
            result.put("publishTime", upgradeInfo.publishTime);
            result.put("apkMd5", upgradeInfo.apkMd5);
            result.put("apkUrl", upgradeInfo.apkUrl);
            result.put("fileSize", upgradeInfo.fileSize);
            result.put("popInterval", upgradeInfo.popInterval);
            result.put("popTimes", upgradeInfo.popTimes);
            result.put("publishType", upgradeInfo.publishType);
            result.put("upgradeType", upgradeInfo.upgradeType);
        } catch (Exception e) {

        }
        return result;
    }


    @UniJSMethod(uiThread = true)
    public void show() {
        //自定义dialog
        UpDialog upDialog=new UpDialog(mWXSDKInstance.getContext());
        // The dialog is built on the instance context, not on the UI context that init passes to
        // the SDK.
        upDialog.show();

    }

}
