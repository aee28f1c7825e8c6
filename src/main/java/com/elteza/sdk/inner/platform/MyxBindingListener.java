package com.elteza.sdk.inner.platform;

/**
 * Result of the phone binding form, called on the UI thread.
 */
public interface MyxBindingListener {

    void onBindSuccess();

    void onBindFail();
}
