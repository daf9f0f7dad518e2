/*
 * Static lookup helpers over one Activity: init stores the activity and its package name, and the
 * other methods use them to resolve resource ids by name, read the app label and meta-data, and
 * read version information from the PackageManager. init must run before any other method, since
 * each one dereferences the stored activity or package name.
 */
package com.gallano.comsdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class MResource {


    /**
     * Set only by init and shared by every static method in the class.
     */
    private static Activity p_activity;
    private static String packageName;

    public MResource() {
    }

    public static void init( Activity activity){
        p_activity = activity;
        packageName = activity.getPackageName();

    }

    public static String getPackageName(){
        return packageName;
    }

    public static String getAppName(){

        int labelRes = p_activity.getApplicationInfo().labelRes;
        return p_activity.getBaseContext().getResources().getString(labelRes);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the package.
     */
    public static int getResourceID(final String name, final String type) {
        return p_activity.getResources().getIdentifier(name,type,packageName);
    }

    /**
     * A missing name resolves to id 0, for which getString throws Resources.NotFoundException.
     */
    public static String getStringByName(String name){
        return p_activity.getString(p_activity.getResources().getIdentifier(name,"string",packageName));
    }

    public static int getIdByName(String name){
        return p_activity.getResources().getIdentifier(name,"id",packageName);
    }

    public static int getLayoutByName(String name){
        return  p_activity.getResources().getIdentifier(name, "layout", packageName);
    }

    /**
     * Uses get rather than getString so non-string meta-data such as integers or booleans comes
     * back as text; an absent key gives "".
     */
    public static String getMetaData(String name) {
        Log.i("MC Test","getMetaData2 "+name);
        String value= "";
        PackageManager packageManager = p_activity.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.get(name)==null?"": applicationInfo.metaData.get(name).toString();
            Log.i("getMetaData",value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取应用程序版本号信息
     *
     * @return 当前应用的版本号
     */
    public static String getVersionCode() {
        // Stays "" when the package lookup fails; the int version code becomes text by
        // concatenation.
        String version = "";
        PackageManager packageManager = p_activity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取应用程序版本名称信息
     *
     * @return 当前应用的版本名称
     */
    public static String getVersionName() {
        PackageManager packageManager = p_activity.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(p_activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
