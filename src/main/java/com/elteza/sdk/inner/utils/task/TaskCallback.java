package com.elteza.sdk.inner.utils.task;

import com.elteza.sdk.inner.net.HttpResultData;

/**
 * The steps of a TaskUtils run: onPreTask and OnPostTask on the UI thread, onBackGroudTask off it.
 */
public interface TaskCallback {

    void onPreTask();

    HttpResultData onBackGroudTask();

    void OnPostTask(HttpResultData httpResultData);

    void OnUpdateProgress(int progress);
}
