package com.elteza.sdk.inner.ui.Activity;

import android.app.Activity;

/**
 * The SDK's pay screen.
 */
public class PayActivity extends Activity {

    public void showQRPayDialog() {
    }

    public void showSuccessDialog() {
    }

    public void setAliH5PayFlag(boolean flag) {
    }

    public void setWxH5PayFlag(boolean flag) {
    }
}
