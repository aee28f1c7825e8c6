package com.elteza.sdk.inner.ui.Activity;

import android.app.Activity;

/**
 * Loads the H5 pay page.
 */
public class H5Activity extends Activity {
}
