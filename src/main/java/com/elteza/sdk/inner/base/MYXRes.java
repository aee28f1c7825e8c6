/*
 * Resolves the SDK's layout, view and style ids by name through the app's Resources at runtime.
 * Each nested class holds one resource type, and its fields are filled by getResourseIdByName when
 * the JVM first initializes that nested class. The context from ControlCenter must therefore be
 * set before any of these fields is first read, as MYXApplication.onCreate sets it.
 */
package com.elteza.sdk.inner.base;

import android.content.Context;

import com.elteza.sdk.inner.platform.ControlCenter;

/**
 * Looks up the SDK's resource ids by name at runtime, as the app's SQRes does. Each id is resolved
 * when its class is first loaded.
 */
public class MYXRes {

    /**
     * Reading either field here, as PayActivity's setContentView does, resolves both layout ids at
     * once.
     */
    public static final class layout {
        public static int myx_qrpay_layout = getResourseIdByName("layout", "myx_qrpay_layout");
        public static int myx_pay_layout = getResourseIdByName("layout", "myx_pay_layout");
    }

    public static final class id {
        public static int myx_qrpay_webview = getResourseIdByName("id", "myx_qrpay_webview");
        public static int myx_qrpay_close_iv = getResourseIdByName("id", "myx_qrpay_close_iv");
        public static int myx_qrpay_title = getResourseIdByName("id", "myx_qrpay_title");
        public static int myx_pay_close_iv = getResourseIdByName("id", "myx_pay_close_iv");
        public static int myx_pay_goods_tv = getResourseIdByName("id", "myx_pay_goods_tv");
        public static int myx_pay_price_tv = getResourseIdByName("id", "myx_pay_price_tv");
        public static int myx_pay_ali_tv = getResourseIdByName("id", "myx_pay_ali_tv");
        public static int myx_pay_wx_tv = getResourseIdByName("id", "myx_pay_wx_tv");
        public static int myx_pay_aliqr_tv = getResourseIdByName("id", "myx_pay_aliqr_tv");
        public static int myx_pay_wxqr_tv = getResourseIdByName("id", "myx_pay_wxqr_tv");
    }

    public static final class style {
        public static int myx_PayDialog = getResourseIdByName("style", "myx_PayDialog");
    }

    /**
     * Looks the name up only in the app's own package, under the given type. Android returns 0
     * when no resource matches, so a missing name fails later, where the id is used, rather than
     * here.
     */
    public static int getResourseIdByName(String className, String name) {
        Context context = ControlCenter.getInstance().getmContext();
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
