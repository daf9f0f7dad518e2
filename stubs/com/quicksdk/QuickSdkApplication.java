package com.quicksdk;

import android.app.Application;

/**
 * Stand-in for the QuickSDK channel SDK (sign-in and billing are not rebuilt here).
 */
public class QuickSdkApplication extends Application {
}
