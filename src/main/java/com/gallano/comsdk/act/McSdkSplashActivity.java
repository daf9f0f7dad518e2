package com.gallano.comsdk.act;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class McSdkSplashActivity extends QuickSdkSplashActivity {
    /**
     * Called when the splash ends. It opens MCMainActivity and finishes, so Back cannot return to
     * the splash.
     */
    @Override
    public void onSplashStop() {
        Intent intent =  new Intent(this, MCMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
