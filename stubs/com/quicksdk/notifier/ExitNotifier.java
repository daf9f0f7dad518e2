package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK channel SDK (sign-in and billing are not rebuilt here).
 */
public interface ExitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
