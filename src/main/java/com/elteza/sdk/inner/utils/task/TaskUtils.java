package com.elteza.sdk.inner.utils.task;

import com.elteza.sdk.inner.net.HttpResultData;
import com.elteza.sdk.inner.platform.ControlCenter;

/**
 * Runs a TaskCallback's background step on a worker thread between its UI-thread steps.
 */
public class TaskUtils {

    private final TaskCallback callback;

    public TaskUtils(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Call on the UI thread.
     */
    public void execute() {
        callback.onPreTask();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResultData result = callback.onBackGroudTask();
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.OnPostTask(result);
                    }
                });
            }
        }).start();
    }
}
