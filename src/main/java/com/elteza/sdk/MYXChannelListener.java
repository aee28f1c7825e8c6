package com.elteza.sdk;

import com.elteza.sdk.inner.base.LoginResult;

/**
 * Callbacks from the SDK to the game. They may arrive on any thread.
 */
public interface MYXChannelListener {

    void onIDVerification(int age, String yyyymmdd);

    void onIDVerification();

    void onInit();

    void onEnterGameResult();

    void onPayResult(String payInfo);

    void onLogout();

    void onLoginResult(LoginResult loginResult);

    void onResult(int statusCode, String message);
}
