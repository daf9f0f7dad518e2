package com.onevcat.uniwebview;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Java side of the UniWebView Unity plug-in (its file chooser result handler):
 * it logs the result it is handed.
 */
public class AndroidPlugin {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("UniWebView", "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }
}
