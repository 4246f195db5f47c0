package com.ixdevo.example;

import android.app.Activity;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The uni-app example: runs the calls given in -Dcalls (a JSON list of [module, method,
 * arguments...]) on a Robolectric Activity. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class UniExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without -Dcalls the list is empty and nothing runs. Every call, return value and
        // callback answer is printed to System.out.
        new UniHost(activity, System.out).run(JSON.parseArray(System.getProperty("calls", "[]")));
    }
}
