/*
 * Turns channel SDK results into messages for the Unity object "Shell". Each helper picks a result
 * code and passes it with a description to onResultCallback, which sends the pair to the Shell
 * object's UserExternalCall method. Two helpers also record state: a successful init sets
 * MCGClientUser's isSdkInited, and a successful login stores isLogin = 1 in the app's
 * "AppExtRecord" preferences.
 */
package com.gallano.comsdk.JoinPlatform;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MCGClientUserCallback {

    private static final String TAG = "MCGClientUserCallback";

    /* 回调code定义 */
	//初始化成功
    public static final int ACTION_RET_INIT_SUCCESS			= 0x0;
	//初始化失败
    public static final int ACTION_RET_INIT_FAIL			= 0x1;
	//登录成功
    public static final int ACTION_RET_LOGIN_SUCCESS		= 0x2;
	//登录超时
	public static final int ACTION_RET_LOGIN_TIMEOUT		= 0x3;
	//无需登录
	public static final int ACTION_RET_LOGIN_NO_NEED		= 0x4;
	//登录失败
	public static final int ACTION_RET_LOGIN_FAIL			= 0x5;
	//登录取消
	public static final int ACTION_RET_LOGIN_CANCEL			= 0x6;
	//注销成功
	public static final int ACTION_RET_LOGOUT_SUCCESS		= 0x7;
	//注销失败
	public static final int ACTION_RET_LOGOUT_FAIL			= 0x8;
	//进入平台
	public static final int ACTION_RET_PLATFORM_ENTER		= 0x9;
	//返回界面到游戏
	public static final int ACTION_RET_PLATFORM_BACK		= 0x0a;
	//暂停页面
	public static final int ACTION_RET_PAUSE_PAGE			= 0x0b;
	//退出页面
	public static final int ACTION_RET_EXIT_PAGE			= 0x0c;
	//防沉迷查询结果
	public static final int ACTION_RET_ANTIADDICTIONQUERY	= 0x0d;
	//实名注册结果
	public static final int ACTION_RET_REALNAMEREGISTER		= 0x0e;
	//账户切换成功 
	public static final int ACTION_RET_ACCOUNTSWITCH_SUCCESS= 0x0f;
	//账户切换失败
	public static final int ACTION_RET_ACCOUNTSWITCH_FAIL	= 0x10;
	//显示充值页面
    public static final int ACTION_RET_OPENSHOP				= 0x11;
	//低内存回调
	public static final int ACTION_RET_LOWMEMORY			= 0x12;
	//使用渠道默认退出界面时的退出回调
	public static final int ACTION_RET_EXIT_WITH_DEFAULT	= 0x13;
	public static final int ACTION_RET_ANTIADDICTIONQUERY_BIND = 0x65;//跳转到防沉迷绑定界面
	public static final int ACTION_RET_USEREXTENSION		= 0xC350;
    
    /**
     * C# 监听到得消息
     */
    public static void onResultCallback(int msgId, String des) {
               
        // The message is a query-style string with des inserted unescaped as the last pair. For a
        // login success (0x2) with des "ok", Unity receives code=2&msg=ok, and a null des becomes
        // the text null.
        Log.d(TAG, "send message to Unity3D, message result=, " + msgId +"msg="+ des);
        /**
		 * msgId表示当前的消息id
		 * des表示SDK返回的描述
		 */

        UnityPlayer.UnitySendMessage("Shell", "UserExternalCall",
		String.format("%s=%s&%s=%s", "code", String.valueOf(msgId),"msg",des));
	}

	public static void initSuccessCallback(String des){
		// getInstance here creates the shared MCGClientUser, and loads the channel class, if none
		// exists yet. The flag is set before the message is sent.
		MCGClientUser.getInstance().isSdkInited = true;
		onResultCallback(ACTION_RET_INIT_SUCCESS, des);
	}

	public static void initFailCallback(String des){
		onResultCallback(ACTION_RET_INIT_FAIL, des);
	}

	public static void loginSuccessCallback(String des){
		onResultCallback(ACTION_RET_LOGIN_SUCCESS, des);
		// Also records isLogin = 1 in the "AppExtRecord" preferences.
		UnityPlayer.currentActivity.getSharedPreferences("AppExtRecord", Context.MODE_PRIVATE).edit().putInt("isLogin", 1).apply();
	}

	public static void loginFailCallback(String des){
		onResultCallback(ACTION_RET_LOGIN_FAIL, des);
	}

	public static void logoutSuccessCallback(String des) {
		onResultCallback(ACTION_RET_LOGOUT_SUCCESS, des);
	}

	public static void logoutFailCallback(String des){
		onResultCallback(ACTION_RET_LOGOUT_FAIL, des);
	}

	public static void accountSwitchSuccessCallback(String des){
		onResultCallback(ACTION_RET_ACCOUNTSWITCH_SUCCESS, des);
	}

	public static void exitCallback(String des){
		onResultCallback(ACTION_RET_EXIT_PAGE, des);
	}
	public static void exitWithDefaultCallback(String des){
		onResultCallback(ACTION_RET_EXIT_WITH_DEFAULT, des);
	}
	/**
	 * Sends ACTION_RET_LOWMEMORY (0x12, decimal 18) with the fixed description lowMemory, so Unity
	 * gets code=18&msg=lowMemory.
	 */
	public static void onLowMemory() {
		onResultCallback(ACTION_RET_LOWMEMORY,"lowMemory");
	}
}
