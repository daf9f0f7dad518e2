/*
 * Unity host activity that gates game start behind a user-agreement dialog and a runtime
 * permission request, then forwards lifecycle and input events to the MCGClientUser singleton. On
 * first run onCreate shows the agreement dialog; agreeing stores a preference flag and reaches
 * startGame either directly or after the permission result, while refusing leaves the game
 * unstarted. startGame initialises MResource, shows a two-second splash over the Unity view and
 * initialises the client objects. The saved Bundle field bridges the gap between onCreate and the
 * later, callback-driven startGame.
 */
package com.gallano.comsdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gallano.comsdk.JoinPlatform.MCGClientUser;
import com.gallano.comsdk.JoinPlatform.MCGClientUserCallback;
import com.gallano.comsdk.utils.MCGClientUtil;
import com.gallano.comsdk.utils.UserAgreementDialog;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends UnityPlayerActivity implements View.OnClickListener {
    /**
     * Application context, set in onCreateNormal; null until the game has started.
     */
    public static Context m_Context;
    public static Application m_Application;

    /**
     * 用户同意状态的SharedPreferences键
     */
    private static final String USER_AGREED_TO_TERMS = "USER_AGREED_TO_TERMS";

    /**
     * 用户协议弹窗实例
     */
    private UserAgreementDialog userAgreementDialog;

    /**
     * 运行时需要的权限数组
     */
    private static final String[] REQUIRED_PERMISSIONS = {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 权限请求码
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * The agreed flag persists across launches, so the dialog appears only until the user agrees
     * once; on later launches startGame runs without a permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because startGame may run later from a dialog or permission callback, after
        // onCreate has returned.
        curSavedInstanceState = savedInstanceState;

        // 检查用户是否已经同意协议
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasAgreed = prefs.getBoolean(USER_AGREED_TO_TERMS, false);

        if (!hasAgreed) {
            // 用户未同意协议，显示协议弹窗
            showUserAgreementDialog(new Runnable() {
                @Override
                public void run() {
                    // 用户同意协议后，保存状态
                    PreferenceManager
                        .getDefaultSharedPreferences(MainActivity.this)
                        .edit()
                        .putBoolean(USER_AGREED_TO_TERMS, true)
                        .apply();

                    // 检查权限
                    if (checkPermissions()) {
                        startGame();
                    } else {
                        // The result arrives in onRequestPermissionsResult, which starts the game
                        // whatever was granted.
                        requestPermissions();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // 用户拒绝协议，不退出应用
                }
            });
        } else {
            // 用户已同意协议，直接启动游戏
            startGame();
        }
    }

    /**
     * MResource.init must come first, because showSplash resolves its image path and fallback
     * drawable through MResource.
     */
    private void startGame() {
        MResource.init(this);
        //显示闪屏
        showSplash();

        Log.e("MainActivity","onCreate.GCloudVoiceEngine");
        MCGClientUser.getInstance().onCreate();
        onCreateNormal(curSavedInstanceState);
    }

    private Bundle curSavedInstanceState = null;

    /**
     * Reads the context from UnityPlayer.currentActivity, so it relies on the Unity activity being
     * current when startGame runs.
     */
    private void onCreateNormal(Bundle savedInstanceState) {
        m_Context = UnityPlayer.currentActivity.getApplicationContext();
        initClient();
    }

    /**
     * MCGClientUser is initialised before MCGClientUtil on every startGame call.
     */
    public void initClient(){
        MCGClientUser.getInstance().init();
        MCGClientUtil.getInstance().init();
    }

    /**
     * The SDK callback is notified after the base low-memory handling.
     */
    @Override
    public void onLowMemory() {
        Log.e("memory"," onLowMemory ... ");
        super.onLowMemory();
        MCGClientUserCallback.onLowMemory();
    }

    /**
     * This and the following lifecycle overrides call the base method first, then forward the same
     * event to MCGClientUser.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        MCGClientUser.getInstance().onStart();
    }


    @Override
    protected void onRestart()
    {
        super.onRestart();
        MCGClientUser.getInstance().onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MCGClientUser.getInstance().onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MCGClientUser.getInstance().onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        MCGClientUser.getInstance().onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MCGClientUser.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MCGClientUser.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MCGClientUser.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MCGClientUser.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 comes only from requestPermissions in this class; the SDK still receives every
        // result below, including this one.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // 权限请求结果回调，无论允许还是拒绝都继续启动游戏
            // 注意：这里不检查权限，直接启动游戏
            startGame();
        }

        MCGClientUser.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees the key first; when it reports the key handled, true is returned and the
        // base activity never sees it.
        boolean handled = MCGClientUser.getInstance().onKeyDown(keyCode,event);
        if(!handled){
            return super.onKeyDown(keyCode,event);
        } else{
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        MCGClientUser.getInstance().onClick(view);
    }

    /**
     * Non-null while the splash is attached; showSplash and onHideSplash use it as the shown or
     * hidden flag.
     */
    protected ImageView bgView;
    /**
     * True when the fallback drawable is shown, false when an asset image loaded; it is only
     * logged.
     */
    private boolean pathEmpty = true;
    /**
     * Returns early while a splash is up, so a second startGame does not stack another view. The
     * image comes from the asset path held in string resource splash_img_path_1; an empty path or
     * an asset that fails to decode falls back to drawable splashwelcom. Any exception while
     * building or adding the view is printed.
     */
    protected void showSplash() {
        Log.i("showSplash", "开始showSplash");
        if (bgView != null) {
            return;
        }
        try {
            bgView = new ImageView(UnityPlayer.currentActivity);
            bgView.setBackgroundColor(Color.parseColor("#36c3e5"));
            bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String filePath =MResource.getStringByName("splash_img_path_1");
            if(TextUtils.isEmpty(filePath)){
                Log.i("showSplash", "开始showSplash isEmpty " + filePath);
                pathEmpty = true;
                bgView.setImageResource(MResource.getResourceID("splashwelcom", "drawable"));
            } else {
                Bitmap bitmap = getLoacalBitmapByAssets(this, filePath);
                if (bitmap != null) {
                    pathEmpty = false;
                    bgView.setImageBitmap(bitmap);
                }else{
                    pathEmpty = true;
                    bgView.setImageResource(MResource.getResourceID("splashwelcom", "drawable"));
                }
            }

            Log.i("showSplash", "开始showSplash isEmpty " + pathEmpty);

            // This Handler uses the calling thread's looper; hiding is scheduled 2000 ms from
            // here, before the view is even added.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    MainActivity.this.onHideSplash();
                }
            }, 2000);
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics includes system bar areas, so the splash is sized to the full
            // physical screen; the resource metrics below are only logged for comparison.
            UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int screenWidth = dm.widthPixels; // 屏幕宽度
            int screenHeight = dm.heightPixels; // 屏幕高度
            Resources mResources = UnityPlayer.currentActivity.getResources();
            int screenW = mResources.getDisplayMetrics().widthPixels;
            int screenH = mResources.getDisplayMetrics().heightPixels;
            mUnityPlayer.addView(bgView, screenWidth, screenHeight);
            Log.i("MainActivity", "mUnityPlayer.addView WH" + screenWidth + "_" + screenHeight + "_" + screenW + "_" + screenH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removal is posted to the UI thread and clears bgView there, so a later showSplash can build
     * a new splash.
     */
    protected void onHideSplash() {
        try {
            if (bgView == null) {
                return;
            }
            UnityPlayer.currentActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            mUnityPlayer.removeView(bgView);
                            bgView =null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //根据路径读取assets资源
    public static Bitmap getLoacalBitmapByAssets(Context context, String url) {
        // Returns null when the asset cannot be opened or its bytes are not a decodable image.
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            stream = context.getResources().getAssets().open(url);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // If open failed, stream is still null and the exception from close is caught and
            // printed here, so the method still returns null.
            try {
                stream.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 检查所有必需权限是否已授予
     * @return true表示所有权限已授予，false表示有权限未授予
     */
    private boolean checkPermissions() {
        // Stops at the first permission not granted; only an all-granted set returns true.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求运行时权限
     */
    private void requestPermissions() {
        // The result is delivered to onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * 显示用户协议弹窗
     * @param onAgreeCallback 同意后的回调
     * @param onRefuseCallback 拒绝后的回调
     */
    private void showUserAgreementDialog(final Runnable onAgreeCallback, final Runnable onRefuseCallback) {
        // 在子线程中等待syscfg.json加载并请求URL，然后在UI线程中显示对话框
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 等待syscfg.json加载完成
                // 最多检查100次，每100毫秒检查一次
                Log.i("MainActivity", "Waiting for syscfg.json to load...");
                // Stay empty if syscfg never yields a value, in which case the server request
                // below still goes out with empty strings.
                String agentId = "";
                String pfNum = "";
                boolean loaded = false;
                int maxWaitTime = 10000; // 最大等待时间：10秒
                int checkInterval = 100; // 检查间隔：100毫秒
                int maxRetries = maxWaitTime / checkInterval; // 最大重试次数

                for (int i = 0; i < maxRetries; i++) {
                    try {
                        agentId = MCGClientUtil.getInstance().getSysCfgValue("AgentID", "");
                        pfNum = MCGClientUtil.getInstance().getSysCfgValue("PfNum", "");

                        // 检查是否已加载完成（至少有一个值不为空）
                        if ((agentId != null && !agentId.isEmpty()) || (pfNum != null && !pfNum.isEmpty())) {
                            loaded = true;
                            Log.i("MainActivity", "syscfg.json loaded successfully. AgentID=" + agentId + ", PfNum=" + pfNum);
                            break;
                        }

                        // 等待后继续检查
                        Thread.sleep(checkInterval);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and stops waiting; the dialog is still shown
                        // with whatever values were read.
                        Thread.currentThread().interrupt();
                        Log.e("MainActivity", "Thread interrupted while waiting for syscfg.json", e);
                        break;
                    } catch (Exception e) {
                        // An exception other than interruption skips the sleep, so that attempt is
                        // retried at once and still counts toward the limit.
                        Log.e("MainActivity", "Error loading syscfg.json", e);
                    }
                }

                if (!loaded) {
                    Log.w("MainActivity", "syscfg.json not loaded after waiting, will use empty values");
                }

                // 从后端接口读取协议URL
                Log.i("MainActivity", "Requesting agreement URLs from backend...");
                final String finalUserAgreementUrl;
                final String finalPrivacyPolicyUrl;

                // The request runs on this background thread, keeping network work off the UI
                // thread.
                MCGClientUtil.AgreementUrlResult agreementUrls =
                    MCGClientUtil.getInstance().getAgreementUrlsFromServer(
                        "https://web.game-backend.example/client_api/v3/GetClientUrl.php",
                        agentId, pfNum);

                // Backend URLs are used only if the call succeeded and both are non-null;
                // otherwise both fall back together, so the two sources are never mixed.
                if (agreementUrls.success && agreementUrls.userAgreementUrl != null && agreementUrls.privacyPolicyUrl != null) {
                    finalUserAgreementUrl = agreementUrls.userAgreementUrl;
                    finalPrivacyPolicyUrl = agreementUrls.privacyPolicyUrl;
                    Log.i("MainActivity", "Got agreement URLs from backend successfully");
                } else {
                    // 使用默认URL
                    finalUserAgreementUrl = "http://agreement.example/independent/user-agreement.html";
                    finalPrivacyPolicyUrl = "http://privacy.example/pa/713/713-2.html";
                    Log.w("MainActivity", "Failed to get agreement URLs from backend, using default URLs");
                }

                // 在UI线程中显示对话框
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is built on the UI thread because views must be created
                        // there; each button runs its callback only when that callback is
                        // non-null.
                        userAgreementDialog = new UserAgreementDialog(MainActivity.this);
                        userAgreementDialog.setUserAgreementUrl(finalUserAgreementUrl);
                        userAgreementDialog.setPrivacyPolicyUrl(finalPrivacyPolicyUrl);

                        userAgreementDialog.setOnAgreementListener(new UserAgreementDialog.OnAgreementListener() {
                            @Override
                            public void onAgree() {
                                // 用户点击同意按钮
                                if (onAgreeCallback != null) {
                                    onAgreeCallback.run();
                                }
                            }

                            @Override
                            public void onRefuse() {
                                // 用户点击不同意按钮
                                if (onRefuseCallback != null) {
                                    onRefuseCallback.run();
                                }
                            }
                        });

                        Log.i("MainActivity", "Showing user agreement dialog");
                        userAgreementDialog.show();
                    }
                });
            }
        }).start();
    }

}
