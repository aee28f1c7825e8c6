/*
 * Stores whether the privacy agreement was accepted, as a boolean in the private SharedPreferences
 * file named SQ_STORE.
 */
package com.renvefen.h5.stoneage.sqysr.ay.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SQSpStore {

    private static final String HAS_AGREEMENT_PRIVACY = "HAS_AGREEMENT_PRIVACY";
    private static final String PREFERENCES_NAME = "SQ_STORE";

    private final SharedPreferences preferences;

    public SQSpStore(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("must provide valid context");
        }
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getHasAgreementPrivacy() {
        // Returns false until a value has been saved.
        return preferences.getBoolean(HAS_AGREEMENT_PRIVACY, false);
    }

    public void setHasAgreementPrivacy(boolean has) {
        // commit writes synchronously, so the value is on disk before this returns.
        preferences.edit().putBoolean(HAS_AGREEMENT_PRIVACY, has).commit();
    }
}
