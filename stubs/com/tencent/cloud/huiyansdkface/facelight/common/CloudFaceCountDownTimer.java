// Stand-in for the face-verification SDK's countdown (not served by any registry): counts down
// on the main looper, ticking every countDownInterval until millisInFuture has passed.
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class CloudFaceCountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    private boolean cancelled;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                cancelled = true;
                onFinish();
                return;
            }
            onTick(left);
            handler.postDelayed(this, Math.min(left, countDownInterval));
        }
    };

    public CloudFaceCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized CloudFaceCountDownTimer start() {
        cancelled = false;
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.removeCallbacks(step);
        handler.post(step);
        return this;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(step);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
