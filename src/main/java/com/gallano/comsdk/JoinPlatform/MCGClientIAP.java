/*
 * Fronts an in-app-purchase implementation that is loaded by class name at construction and kept
 * as the single instance. Payment and reset requests are posted to the Unity activity's UI thread,
 * so they run after the caller returns. If the class can't be found or built, m_Iap stays null and
 * each call does nothing, with getOrderId returning an empty string.
 */
package com.gallano.comsdk.JoinPlatform;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class MCGClientIAP {

    private AbIAPPlatform m_Iap = null;
    private static MCGClientIAP _instance = null;

    /**
     * The instance is built lazily on the first call, which is also when the reflective load below
     * runs.
     */
    public static MCGClientIAP getInstance()
    {
        if(_instance == null)
        {
            _instance = new MCGClientIAP();
        }
        return _instance;
    }

    public MCGClientIAP(){

        try {
            // The implementation is found at run time, so this module compiles without it. A
            // missing class or failed constructor only prints a stack trace.
            Class<?> classType = Class.forName("com.gallano.comsdk.user.SDKImplementIAP");
            Object obj = classType.newInstance();
            m_Iap = (AbIAPPlatform)obj;
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (InstantiationException e1) {
            e1.printStackTrace();
        }
        catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The map is captured and read later on the UI thread, so the caller should not change it
     * after this call.
     */
    public void payForProduct(final Map<String,String> jsonObject){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (m_Iap != null)
                    m_Iap.payForProduct(jsonObject);
            }
        });
    }

    /**
     * Unlike the other calls, this one runs directly on the caller's thread.
     */
    public String getOrderId(String str){
        if (m_Iap != null)
            return m_Iap.getOrderId(str);
        return "";
    }

    public void resetPayState(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_Iap != null)
                    m_Iap.resetPayState();
            }
        });


    }
}
