package com.gallano.comsdk.act;

import android.content.Intent;
import android.graphics.Color;

import com.gallano.comsdk.MainActivity;
import com.quicksdk.QuickSdkSplashActivity;

public class McSdkSplashActivity extends QuickSdkSplashActivity {
    /**
     * Called when the splash ends. It opens MainActivity and finishes, so Back cannot return to
     * the splash.
     */
    @Override
    public void onSplashStop() {
        Intent intent =  new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
