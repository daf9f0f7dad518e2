/*
 * Shows a launch splash and then opens MainActivity. The first image comes from the asset path in
 * a string resource, or a bundled drawable when that path is empty or fails to decode. After 1500
 * ms, the drawable case swaps to a second drawable and waits out the rest of the configured
 * duration, while the asset case moves on at once. One Handler carries both delayed steps, so
 * onDestroy can cancel them together.
 */
package com.gallano.comsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SplashWelcomActivity extends Activity {


    private ImageView view;
    /**
     * This is true when the bundled drawable is shown. It picks both the second image and the
     * total wait in the delayed step.
     */
    private boolean pathEmpty = true;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MResource.init(this);
        // Task is being brought back to front: skip the splash
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(MResource.getLayoutByName("activity_splash_welcom"));
        view = findViewById(MResource.getIdByName("splashwelcomimageView"));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String imgPath = MResource.getStringByName("splash_img_path_1");
        if (TextUtils.isEmpty(imgPath)) {
            pathEmpty = true;
            view.setImageResource(MResource.getResourceID("splashwelcom","drawable"));
        }else {
            // A null bitmap means the asset could not be opened or decoded, so the drawable
            // fallback applies.
            Bitmap bitmap = getLoacalBitmapByAssets(this,imgPath);
            if (bitmap != null) {
                pathEmpty = false;
                view.setImageBitmap(bitmap);
            }else {
                pathEmpty = true;
                view.setImageResource(MResource.getResourceID("splashwelcom","drawable"));
            }
        }
        // This is the fixed time the first image stays up before the second stage is decided.
        final long millisecond_1 = 1500;
        handler.postDelayed(new Runnable(){
            public void run() {
                // The total splash time is read as a decimal string resource, but only the
                // drawable path uses it.
                long millisecond = Long.parseLong(MResource.getStringByName("splash_millisecond"));
                if (pathEmpty) {
                    view.setImageResource(MResource.getResourceID("splashwelcom_2","drawable"));
                }
                else{
                    millisecond = millisecond_1;
                }
                // Example: with splash_millisecond at 4000 on the drawable path, the second image
                // appears at 1500 ms and MainActivity starts 2500 ms later, at 4000 ms in total.
                // On the asset path, millisecond becomes 1500, so the duration is 0.
                long duration = millisecond - millisecond_1;
                handler.postDelayed(new Runnable(){
                    public void run() {
                        //execute the task
                        Intent intent = new Intent();
                        intent.setClass(SplashWelcomActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing keeps the splash out of the back stack once MainActivity is
                        // open.
                        finish();

                    }
                }, duration);

            }
        }, millisecond_1);

    }

    @Override
    protected void onDestroy() {
        // A splash left early (Back) opens no main screen later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opens the named file from the app's assets and decodes it. It returns null when the open
     * throws, and the caller treats that the same as a decode failure.
     */
    public static Bitmap getLoacalBitmapByAssets(Context context,String name_file){
        Bitmap bitmap=null;
        InputStream in = null;
        try {
            in=context.getResources().getAssets().open(name_file);
            bitmap= BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
