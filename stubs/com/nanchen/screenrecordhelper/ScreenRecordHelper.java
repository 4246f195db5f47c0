// Stand-in for the screen recorder library (not served by any registry). Screen capture is a
// device, so this only asks for consent and keeps the output file open while "recording".
package com.nanchen.screenrecordhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenRecordHelper {
    private static final String TAG = "ScreenRecordHelper";
    public static final int REQUEST_CODE = 1024;

    private final Activity activity;
    private OnVideoRecordListener listener;
    private final String savePath;
    private final String saveName;
    private boolean recordAudio;
    private FileOutputStream output;

    public ScreenRecordHelper(Activity activity, OnVideoRecordListener listener, String savePath, String saveName) {
        this.activity = activity;
        this.listener = listener;
        this.savePath = savePath;
        this.saveName = saveName;
    }

    public void setRecordAudio(boolean recordAudio) {
        this.recordAudio = recordAudio;
    }

    /** Asks the user for screen-capture consent; recording starts in onActivityResult. */
    public void startRecord() {
        listener.onBeforeRecord();
        MediaProjectionManager manager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancelRecord();
            return;
        }
        File dir = new File(savePath);
        dir.mkdirs();
        try {
            output = new FileOutputStream(new File(dir, saveName + ".mp4"));
        } catch (IOException e) {
            Log.e(TAG, "cannot create " + saveName + ".mp4", e);
            listener.onCancelRecord();
            return;
        }
        // recordAudio only reaches this log line here and the .mp4 stays empty. The library's
        // recorder writes the captured screen into that file, with microphone audio when this flag
        // is set.
        Log.d(TAG, "record started, audio=" + recordAudio);
        listener.onStartRecord();
    }

    /** Closes the recording; the extra argument is not used by this stand-in. */
    public void stopRecord(long videoDuration, long audioDuration, Object extra) {
        if (output == null) {
            return;
        }
        close();
        listener.onEndRecord();
    }

    public void clearAll() {
        close();
        listener = null;
    }

    private void close() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
            output = null;
        }
    }

    public interface OnVideoRecordListener {
        void onBeforeRecord();

        void onStartRecord();

        void onEndRecord();

        void onCancelRecord();
    }
}
