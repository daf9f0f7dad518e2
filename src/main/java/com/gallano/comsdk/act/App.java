/*
 * Application class whose startup runs only the inherited QuickSdkApplication initialization.
 */
package com.gallano.comsdk.act;

import com.quicksdk.QuickSdkApplication;

public class App extends QuickSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
