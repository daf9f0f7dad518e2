package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/**
 * Stand-in for the QuickSDK channel SDK (sign-in and billing are not rebuilt here).
 * Login signs in a new guest account once the SDK is initialised.
 */
public class User {
    private static final String TAG = "QuickSDK";
    private static final User instance = new User();

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        if (!Sdk.getInstance().inited) {
            QuickSDK.getInstance().loginNotifier.onFailed("not initialised", "");
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        QuickSDK.getInstance().loginNotifier.onSuccess(
                new UserInfo(id.substring(0, 12), "guest_" + id.substring(0, 6), id));
    }

    public void logout(Activity activity) {
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreate) {
        Log.i(TAG, "setGameRoleInfo " + role + " isCreate=" + isCreate);
    }
}
