/*
 * The choice made in the exit prompt, called on the UI thread.
 */
package com.elteza.sdk.inner.platform;

public interface MyxExitListener {

    void onExitCancel();

    void onExitFinish();
}
