/*
 * Application subclass giving static access to Unity's current activity and to trimmed manifest
 * meta-data values.
 */
package com.gallano.comsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class App extends Application{
    @Override
    public void onCreate(){

    }

    public static Activity getActivity(){
        return UnityPlayer.currentActivity;
    }
    /**
     * Returns "" if the lookup throws (including a missing meta-data bundle), null if the key is
     * absent or not a string, otherwise the trimmed value.
     */
    public static String getAppMetaByKey(Context context, String metaDataKey) {
        String appMetaData = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != appInfo) {
                appMetaData = appInfo.metaData.getString(metaDataKey);
                if(null != appMetaData)
                    appMetaData = appMetaData.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appMetaData;
    }
}
