/*
 * Callback that receives one string tag from a JavaScript call.
 */
package com.renvefen.h5.stoneage.sqysr.ay.utils;

public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
