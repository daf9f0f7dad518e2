/*
 * Connects a Unity game to a channel login SDK. The constructor loads the channel implementation
 * by class name and keeps it as m_user, and most public methods pass login, UI and Activity
 * lifecycle events on to it. Calls that act on the SDK or UI are posted with runOnUiThread on
 * Unity's current Activity, so they return before the work runs. Getters call m_user directly and
 * fall back to an empty string, zero or false when nothing was loaded. The class also handles a
 * photo flow: a camera or picker result goes to the system crop screen, and the cropped bitmap is
 * saved as a JPEG and reported to the Unity object "Shell" through TakePhotoCallBack. It also
 * checks the unknown-sources install permission on Android O and later before calling
 * MCGClientUtil.handle_install2.
 */
package com.gallano.comsdk.JoinPlatform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.gallano.comsdk.MResource;
import com.gallano.comsdk.utils.MCGClientUtil;
import com.onevcat.uniwebview.AndroidPlugin;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class MCGClientUser {
    public static final String DATA_URL = "/data/data/";
    public static final int NONE = 0;
    /**
     * Request codes that onActivityResult switches on: PHOTOHRAPH marks a camera result,
     * PHOTOCHOOSE a picked image, and PHOTORESOULT the crop screen's result, which cropPhoto
     * requests.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final int PHOTOCHOOSE = 4;// 选择
    /**
     * MIME type that cropPhoto gives the crop intent together with the source URI.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final String FILE_NAME = "image.png";

    public boolean isThirdPlatform = true;
    public boolean isTXPlatform = false;

    /**
     * Set by the constructor. It stays null when the class cannot be found or created, and each
     * method that uses it checks for null first, so calls then do nothing or return a default.
     */
    private AbUserPlatform m_user;

    private String PhotoPath="";
    /**
     * Created in onCreate and acquired with a timeout in onPause. Both fields stay null until
     * onCreate runs.
     */
    PowerManager.WakeLock mWakeLock;
    PowerManager pw;
    /**
     * Loads com.gallano.comsdk.user.SDKImplementUser by name, creates it with its no-argument
     * constructor and casts it to AbUserPlatform. The three caught reflection errors are only
     * printed, which leaves m_user null.
     */
    public MCGClientUser() {
        Log.e("FMD", "classTypeMCGClientUser");
        try {
            Log.e("FMD", "classTypeMCGClientUser 2");
            Class<?> classType = Class.forName("com.gallano.comsdk.user.SDKImplementUser");
            Log.e("FMD", "classType" + classType.toString());
            Object obj = classType.newInstance();
            Log.e("FMD", "classType obj " + obj.toString());
            m_user = (AbUserPlatform) obj;
            Log.e("FMD", "classType m_user " + m_user.toString());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static MCGClientUser _instance;

    /**
     * Builds the shared instance on first use, so the reflective load in the constructor runs at
     * that moment.
     */
    public static MCGClientUser getInstance() {
        if(_instance == null) {
            _instance = new MCGClientUser();
        }
        return _instance;
    }
    /**
     * Set to true by MCGClientUserCallback.initSuccessCallback when the channel reports a
     * successful init.
     */
    public boolean isSdkInited = false;
   //初始化
    public void init() {

        // SDK init and crash-report setup both run inside this posted task on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    Log.d("MCFX", "initSDK Start 2-------------------");
                    m_user.initSDK();
                    Log.d("MCFX", "initSDK End-------------------");
                    isThirdPlatform = true;
                }
                // The crash reporter is started with the application context even when m_user is
                // null.
                Log.e("FMD", "isThirdPlatform" + isThirdPlatform);
                //Bugly
                CrashReport.initCrashReport(UnityPlayer.currentActivity.getApplicationContext());
                Log.e("FMD","bugly 初始化   成功"+ CrashReport.getAppID());
            }
        });
        // Logged when the task is queued, before either the SDK init or the crash reporter setup
        // has run.
        Log.e("FMD", "MCGClientUser初始化成功");

    }

    public boolean isThirdPlatform() {
        return isThirdPlatform;
    }

    public boolean isTXPlatform() {
        return isTXPlatform;
    }

    public void login() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.login();
                }
            }
        });
    }

    /**
     * The login overloads differ only in which m_user.login variant receives the arguments, and
     * each one is posted to the UI thread.
     */
    public void login(final String server_id) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.login(server_id);
                }
            }
        });
    }


    public void shareWX(final int id, final int sceneType) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.shareWX(id, sceneType);
                }
            }
        });
    }

    public void login(final String server_id, final String authLoginServer) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.login(server_id, authLoginServer);
                }
            }
        });
    }

    /**
     * 获取用户id
     */
    public String getUserId() {
        // This getter, like the other getters here, runs on the caller's thread rather than being
        // posted, so it can return the channel's value at once. It returns an empty string when no
        // implementation is loaded.
        if (m_user != null) {
            return m_user.getUserId();
        }
        return "";
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        if (m_user != null) {
            return m_user.getUserName();
        }
        return "";
    }

    /**
     * 获取用户扩展信息
     */
    public String getUserExt() {
        if (m_user != null) {
            return m_user.getUserExt();
        }
        return "";
    }

    /**
     * 获取sessionId
     */
    public String getSessionId() {
        if (m_user != null) {
            return m_user.getSessionId();
        }
        return "";
    }

    public String getLoginArgs() {
        if (m_user != null) {
            return m_user.getLoginArgs();
        }
        return "";
    }
        /* Activity 对应方法 */

    /**
     * Activity声明周期oncreate方法
     */
    public void onCreate() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onCreate();
                }
            }
        });
        // The power service and wake lock are obtained on the calling thread while the channel's
        // onCreate is still queued. The lock is only created here, not acquired, and onPause skips
        // it if this method has not run.
        pw = (PowerManager)UnityPlayer.currentActivity.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MC:WAKE_LOCK");
    }

    /**
     * 窗口聚焦发生变化时响应的函数
     *
     * @param hasFocus
     */
    public void onWindowFocusChanged(final boolean hasFocus) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onWindowFocusChanged(hasFocus);
                }
            }
        });
    }

    /**
     * 执行onRequestPermissionsResult调用
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                // 10010 is the request code that checkIsAndroidO passes to requestPermissions. If
                // the permission is granted, handle_install2 is called. Otherwise the
                // unknown-sources settings page for this package is opened under request code
                // 10012, and onActivityResult handles that code by running checkIsAndroidO again.
                switch (requestCode) {
                    case 10010:
                        // An empty grantResults array also takes the settings branch.
                        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            MCGClientUtil.getInstance().handle_install2();

                        }else {
                            Uri packageURI = Uri.parse("package:" + UnityPlayer.currentActivity.getApplication().getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            UnityPlayer.currentActivity.startActivityForResult(intent, 10012);

                        }
                        break;
                }
            }
        });
    }

    /**
     * Before Android O (API 26) handle_install2 is called straight away. From O on,
     * canRequestPackageInstalls decides between calling it now and requesting
     * REQUEST_INSTALL_PACKAGES under code 10010. Unlike the forwarding methods, this runs on the
     * caller's thread.
     */
    public void checkIsAndroidO(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            boolean canInstall = UnityPlayer.currentActivity.getPackageManager().canRequestPackageInstalls();

            if(canInstall){
                MCGClientUtil.getInstance().handle_install2();
            }else {
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity,new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
            }

        }else {
            MCGClientUtil.getInstance().handle_install2();
        }
    }

    public void logout() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.logout();
                }
            }
        });
    }

    public void showToolBar() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.showToolBar();
                }
            }
        });
    }

    public void hideToolbar() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.hideToolbar();
                }
            }
        });
    }

    public void createToolBar() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.createToolBar();
                }
            }
        });
    }

    public void accountSwitch() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.accountSwitch();
                }
            }
        });
    }

    public void exit() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.exit();
                }
            }
        });
    }

    /**
     * The channel id is returned as decimal text, so 7 becomes "7". A negative id such as -1
     * returns an empty string, the same result as when no implementation is loaded.
     */
    public String getPlatformChannelID() {
        if (m_user != null) {
            int id = m_user.getPlatformChanleId();
            if (id >= 0)
                return "" + id;
        }
        return "";
    }

    public String getPackageID() {
        if (m_user != null) {
            return m_user.getPackageID();
        }
        return "";
    }

    public void onResume() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onResume();
                }
            }
        });
    }

    public void onPause() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onPause();
                }
            }
        });

        // A lock that is already held is released before it is acquired again, so repeated pauses
        // keep a single hold and each one starts a fresh timeout.
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            // The timeout is 10 * 60 * 1000 = 600000 ms, after which the system drops the lock
            // even if it is never released.
            mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
    }

    public void onStop() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onStop();
                }
            }
        });
    }

    public void onDestroy() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onDestroy();
                }
            }
        });
    }

    /**
     * 处理activity返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onActivityResult(requestCode, resultCode, data);
                }
                // The channel receives every result first. After that, only the request codes
                // below get extra handling here, and any other code is left to the channel alone.
                switch (requestCode) {
                    case PHOTOHRAPH:
                        if (resultCode == Activity.RESULT_OK) {
                            Log.i("TEST","onActivityResult 1");
                             // The crop source is MCGClientUtil's imageUri, not anything carried
                             // in data.
                             cropPhoto(MCGClientUtil.getInstance().imageUri);// 裁剪图片
                        } else {
                            CancelPhoto();
                        }
                        break;

                    case 19238467:
                        Log.i("select file", ",19238467");
                        // Results for this request code are passed to a new AndroidPlugin
                        // instance, after the channel has already seen them.
                        new AndroidPlugin().onActivityResult(requestCode, resultCode, data);
                        break;
                    case PHOTOCHOOSE:
                        if(resultCode == Activity.RESULT_OK){
                            // The picked image's URI from data becomes the crop input.
                            cropPhoto(data.getData());// 裁剪图片
                        }else {
                            CancelPhoto();
                        }
                        break;
                    case PHOTORESOULT:
                        if (resultCode == Activity.RESULT_OK) {
                            Log.i("TEST","onActivityResult 3");
                            try {
                                // The crop is asked to return its bitmap in the "data" extra. When
                                // there is no such bitmap, the image is read from the result URI
                                // instead. If both are missing, Unity receives neither a success
                                // nor a cancel message.
                                Bundle extras = data.getExtras();
                                if (extras != null && extras.get("data") != null) {
                                    Log.i("TEST","PHOTORESOULT isNull:" + (extras == null));
                                    Bitmap photo = (Bitmap) extras.get("data");
                                    SaveImage(photo);
                                } else {
                                    Uri resultUri = data.getData();
                                    if (resultUri != null) {
                                        // try-with-resources closes the stream even when decoding
                                        // or saving throws.
                                        try (InputStream in = UnityPlayer.currentActivity.getContentResolver().openInputStream(resultUri)) {
                                            Bitmap bm = BitmapFactory.decodeStream(in);
                                            SaveImage(bm);
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                // A failed read or write is only logged, so Unity gets neither a
                                // success nor a cancel message for this crop.
                                Log.i("TEST","onActivityResult 3 catch");
                                e.printStackTrace();
                            }

                        } else {
                            CancelPhoto();
                        }
                        break;
                    // 10012 is the request code of the settings page opened when the install
                    // permission was refused. On return, checkIsAndroidO checks again and either
                    // installs or asks for the permission once more.
                    case 10012:
                        checkIsAndroidO();
                        break;
                }
            }
        });
    }

    /**
     * 打开系统裁剪界面，把图片裁剪为128x128
     */
    public void cropPhoto(Uri uri) {

        Log.i("TEST","cropPhoto");
        // Requests a square crop (aspect 1:1), shaped as a circle and scaled to 128x128. The
        // output extra points back at the same uri, so a crop app that honours it writes over the
        // source. return-data asks for the bitmap in the "data" extra, which onActivityResult
        // checks first. The two grant flags let the crop app read and write a content URI that
        // this app owns.
        Intent cameraIntent = new Intent("com.android.camera.action.CROP");
        cameraIntent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cameraIntent.putExtra("output", uri);
        cameraIntent.putExtra("circleCrop", "true");
        cameraIntent.putExtra("aspectX", 1);
        cameraIntent.putExtra("aspectY", 1);
        cameraIntent.putExtra("outputX", 128);
        cameraIntent.putExtra("outputY", 128);
        cameraIntent.putExtra("return-data", true);
        // startActivityForResult returns at once, so the log below runs before the user has
        // cropped anything. The result arrives later in onActivityResult under PHOTORESOULT.
        UnityPlayer.currentActivity.startActivityForResult(cameraIntent,PHOTORESOULT);
        // 裁剪之后返回照片
        Log.i("TEST","cropPhoto 2");
    }

    /**
     * The file is written first. Only if the write does not throw is "1|" plus the file name sent
     * to Shell.TakePhotoCallBack, so for a file name avatar.jpg Unity receives 1|avatar.jpg.
     */
    private void SaveImage(Bitmap bitmap ) throws IOException {
        Log.i("TEST","SaveImage");
        writeFileByBitmap2(bitmap);
        UnityPlayer.UnitySendMessage("Shell","TakePhotoCallBack","1"+"|"+MCGClientUtil.getInstance().fileName);
        Log.i("TEST","success");

    }

    public  void writeFileByBitmap2(Bitmap bitmap) throws IOException {
        // The file is saved under the app's external files directory with MCGClientUtil's
        // fileName. An existing file is overwritten, because FileOutputStream truncates it. Write
        // errors are printed and passed on, so that SaveImage reports no success.
        File result = new File(UnityPlayer.currentActivity.getExternalFilesDir(null), MCGClientUtil.getInstance().fileName);
        try {
            result.createNewFile();
            FileOutputStream fOut = new FileOutputStream(result);
            // Quality 100 is the top JPEG setting. The data is JPEG whatever extension fileName
            // carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }



    private void CancelPhoto() {
        // Code 2 reports a cancelled camera, pick or crop step in the same shape as SaveImage's
        // code 1, for example 2|avatar.jpg, using whatever fileName MCGClientUtil holds at that
        // moment.
        UnityPlayer.UnitySendMessage("Shell","TakePhotoCallBack","2"+ "|" +MCGClientUtil.getInstance().fileName);
    }


    /**
     * activity  onNewIntent方法
     *
     * @param intent
     */
    public void onNewIntent(final Intent intent) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onNewIntent(intent);
                }
            }
        });
    }

    public void onStart() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onStart();
                }
            }
        });
    }

    public void onRestart() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onRestart();
                }
            }
        });
    }

    public void exeExtFunc(final String Type, final Map<String, String> MapInfo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.exeExtFunc(Type, MapInfo);
                }
            }
        });
    }

    /**
     * A synchronous counterpart of exeExtFunc: it returns the channel's string on the caller's
     * thread, or an empty string when nothing is loaded.
     */
    public String getExtFunc(String s, Map<String, String> map) {
        if (m_user != null) {
            return m_user.getExtFunc(s, map);
        }
        return "";
    }

    /**
     * 是否需要显示自身的启动动画，如果想关闭，需要在string.xml里定义need_showmovie字段为false
     *
     * @return
     */
    public boolean needStartMovie(){
        // The default is to show the movie. A missing resource or any lookup exception leaves
        // "true", and only the exact, case-sensitive text false turns it off.
        String movieShow = "true";
        try {
            movieShow = MResource.getStringByName("need_showmovie");
        }catch (Exception e){
        }
        return !movieShow.equals("false");
    }

    /**
     * Called synchronously, unlike the lifecycle forwards, because the boolean has to come back
     * from the channel. It is false when no implementation is loaded.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        if (null != m_user) {
            bRet = m_user.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onConfigurationChanged(newConfig);
                }
            }
        });
    }

   public void attachBaseContext(final Context base) {
       // Unlike the other forwards, this one checks currentActivity for null and drops the call
       // when there is none.
       if (UnityPlayer.currentActivity != null) {
           UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   if (m_user != null) {
                       m_user.attachBaseContext(base);
                   }
               }
           });
       }
   }

    /**
     * 渠道实现onClick事件回调
     *
     * @param v
     */
    public void onClick(final View v) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.onClick(v);
                }
            }
        });
    }

    public void submitLoginGameRole(Map<String, String> map) {
    }

    public void openGMPage() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.openGMPage();
                }
            }
        });
    }

    public int getUserAge() {
        if (m_user != null) {
            return m_user.getUserAge();
        }
        return 0;
    }

    /**
     * 显示个人信息界面
     */
    public void showPersonView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.showPersonView();
                }
            }
        });
    }

    /**
     * 防沉迷查询
     */
    public void antiAddictionQuery() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.antiAddictionQuery();
                }
            }
        });
    }

    /**
     * 显示绑定手机界面
     */
    public void showBindPhoneView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.showBindPhoneView();
                }
            }
        });
    }
    
    /**
     * SDK额外功能
     * @param MapInfo
     */
    public void sendExtData(final Map<String,String> MapInfo) {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                	m_user.sendExtData(MapInfo);
                }
            }
        });
    }

    public void exeExtFunc2(final String funName, final Map<String, String> MapInfo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    // Finds a public method named funName on the implementation's runtime class.
                    // With a null map it must take no arguments; otherwise it must take one
                    // parameter declared exactly as Map, since getMethod matches declared types,
                    // so a HashMap parameter would not be found. Any lookup or invocation error,
                    // including an exception thrown inside the called method, is only printed.
                    try {
                        // 通过反射调用渠道实现中的同名方法
                        if (MapInfo == null)
                            m_user.getClass().getMethod(funName).invoke(m_user);
                        else
                            m_user.getClass().getMethod(funName, Map.class).invoke(m_user, MapInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
