/*
 * Runs native uni-app modules the way a page would call them. module() makes one instance per
 * registered name and caches it. call() finds the named method by reflection, fills its parameters
 * from the JSON arguments and fresh callbacks, and invokes it. It then has settle() drain the main
 * looper, answer one activity started for a result and print a newly shown dialog. run() feeds
 * calls through call() in order, so each call sees the state that earlier calls left in the cached
 * modules and the Robolectric device.
 */
package com.ixdevo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvovo.bugly.BuglyModule;
import com.ixdevo.local_module.TencentFaceVerify;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * Does the uni-app host's part for the native modules: creates them in one page instance, calls
 * their @UniJSMethod methods by name with JSON arguments as JavaScript would, prints every answer,
 * and hands activity results back as the host does when the user agrees.
 */
public class UniHost {
    /**
     * Maps the module name used in a call to the class to instantiate; a name missing here makes
     * module() fail with a NullPointerException.
     */
    private static final Map<String, Class<? extends UniModule>> REGISTERED = new HashMap<>();

    static {
        REGISTERED.put("BuglyModule", BuglyModule.class);
        REGISTERED.put("TencentFaceVerify", TencentFaceVerify.class);
    }

    private final Activity activity;
    private final UniSDKInstance instance;
    private final PrintStream out;
    /**
     * Created modules by name, so repeated calls to one module reuse the same object and its
     * state.
     */
    private final Map<String, UniModule> modules = new HashMap<>();
    /** Every value a callback got, in order. */
    public final List<Object> answers = new ArrayList<>();
    /**
     * The last dialog whose texts were printed, so settle() prints each dialog once even though
     * getLatestDialog keeps returning it.
     */
    private Dialog shownDialog;

    public UniHost(Activity activity, PrintStream out) {
        this.activity = activity;
        this.instance = new UniSDKInstance(activity);
        this.out = out;
        // a device with its external storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public UniModule module(String name) throws ReflectiveOperationException {
        UniModule module = modules.get(name);
        if (module == null) {
            // Needs a public no-argument constructor; the module is created lazily on its first
            // call.
            module = REGISTERED.get(name).getDeclaredConstructor().newInstance();
            // Both SDK instance fields point at the one instance made in the constructor, so every
            // module shares one page.
            module.mUniSDKInstance = instance;
            module.mWXSDKInstance = instance;
            modules.put(name, module);
        }
        return module;
    }

    /** Runs a list of calls, each [module, method, arguments...]. */
    public void run(JSONArray calls) throws ReflectiveOperationException {
        for (int i = 0; i < calls.size(); i++) {
            JSONArray call = calls.getJSONArray(i);
            // Each call must have at least a module and a method name; everything from index 2 on
            // becomes the argument list, which may be empty.
            call(call.getString(0), call.getString(1), new JSONArray(call.subList(2, call.size())));
        }
    }

    public Object call(String moduleName, String methodName, JSONArray args) throws ReflectiveOperationException {
        UniModule module = module(moduleName);
        final String label = moduleName + "." + methodName;
        // a @UniJSMethod, as JavaScript calls it; else a public static method, which the SDK's
        // result side calls in the app (TencentFaceVerify.invokeCallback)
        Method method = null;
        // An annotated method replaces any earlier choice. A static one is taken only while
        // nothing has been chosen yet, so an annotated method of the same name wins over it.
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && (candidate.isAnnotationPresent(UniJSMethod.class)
                    || method == null && Modifier.isStatic(candidate.getModifiers()))) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(label + " is neither a @UniJSMethod nor static");
        }
        out.println("call " + label + " " + args.toJSONString());
        Class<?>[] types = method.getParameterTypes();
        Object[] params = new Object[types.length];
        int next = 0;
        // Non-callback parameters take arguments in order, skipping callback slots. For example,
        // (JSONObject options, UniJSCallback cb) with args [{"a":1}] gets {"a":1} and a printing
        // callback; a parameter with no argument left gets an empty JSONObject.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                params[i] = new UniJSCallback() {
                    @Override
                    public void invoke(Object data) {
                        answer(label + " invoke: ", data);
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        answer(label + " invokeAndKeepAlive: ", data);
                    }
                };
            } else {
                params[i] = next < args.size() ? args.getObject(next++, types[i]) : new JSONObject();
            }
        }
        // settle runs only after invoke returns normally, so work the method posted to the main
        // looper runs before call() returns.
        Object result = method.invoke(module, params);
        if (method.getReturnType() != void.class) {
            out.println(label + " return: " + result);
        }
        settle(module);
        return result;
    }

    private void answer(String label, Object data) {
        answers.add(data);
        out.println(label + data);
    }

    /** Runs what the call posted, answers an activity it started for a result, shows a new dialog. */
    private void settle(UniModule module) {
        // Runs the tasks the call posted, which may be what starts an activity or shows a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            out.println("host: " + started.intent + " answered RESULT_OK");
            // Answers with RESULT_OK and an empty Intent, then idles again so work the module
            // posts while handling the result also runs.
            module.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent());
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that differs from the last printed one is printed.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            StringBuilder texts = new StringBuilder();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            out.println("dialog showing:" + texts);
        }
    }

    /**
     * Depth first, in child order. A TextView's text is taken as a whole and its children are not
     * searched.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
