/*
 * Application subclass that keeps a static reference to itself once created and passes the base
 * context on to MCGClientUser while the context is being attached.
 */
package com.gallano.comsdk.user;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.gallano.comsdk.JoinPlatform.MCGClientUser;

public class MyApplication extends Application
{
    /**
     * Null until onCreate has run.
     */
    public static Application m_Application;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("MyApplication","onCreate");
        m_Application = this;
        Log.e("MyApplication","onCreate"+m_Application.toString());
    }

    @Override
    public void attachBaseContext(Context base) {
        Log.e("MyApplication","attachBaseContext"+base.toString());
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the context is already attached when
        // MCGClientUser receives it.
        MCGClientUser.getInstance().attachBaseContext(base);
    }

    private void checkTalkingDataAndInit()
    {
    	SDKDataManager.NEED_TALKINGDATA = true;
    }

}
