package com.quicksdk;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Stand-in for the QuickSDK channel SDK (sign-in and billing are not rebuilt here).
 */
public class Sdk {
    private static final Sdk instance = new Sdk();

    /** Whether the last init had both a product code and a product key. */
    boolean inited;

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        inited = !TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(productKey);
        if (inited) {
            QuickSDK.getInstance().initNotifier.onSuccess();
        } else {
            QuickSDK.getInstance().initNotifier.onFailed("empty product code or key", "");
        }
    }

    public void exit(Activity activity) {
        QuickSDK.getInstance().exitNotifier.onSuccess();
    }
}
